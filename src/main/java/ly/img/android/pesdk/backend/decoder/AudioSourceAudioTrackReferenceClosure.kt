/*
 * Reports whether an AudioTrack never finished initializing by checking its state against
 * STATE_UNINITIALIZED.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.AudioTrack

object AudioSourceAudioTrackReferenceClosure : (AudioTrack) -> Boolean {
    override fun invoke(audioTrack: AudioTrack): Boolean =
            audioTrack.state == AudioTrack.STATE_UNINITIALIZED
}
