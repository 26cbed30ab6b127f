/*
 * A raw-data callback that discards every buffer it receives.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec.BufferInfo

object AudioSourceFillAudioTrackBufferClosure2 : (BufferInfo, ByteArray) -> Unit {
    override fun invoke(bufferInfo: BufferInfo, data: ByteArray) {
        // ignoring buffer
    }
}
