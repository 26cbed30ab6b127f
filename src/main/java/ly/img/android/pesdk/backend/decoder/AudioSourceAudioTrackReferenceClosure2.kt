/*
 * Builds a streaming 16-bit PCM AudioTrack on the music stream from the source's sample rate and
 * channel mode.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

class AudioSourceAudioTrackReferenceClosure2(val source: AudioSource) : () -> AudioTrack {
    /**
     * The buffer size is the platform minimum for this same rate, channel mode and encoding, so
     * change them together.
     */
    override fun invoke(): AudioTrack =
            AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    source.sampleRate,
                    source.channelMode,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(source.sampleRate, source.channelMode, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM
            )
}
