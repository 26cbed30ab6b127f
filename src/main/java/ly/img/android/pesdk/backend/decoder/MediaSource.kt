package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec.BufferInfo
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * Every Buffer Pull Source has this functions:
 */
internal interface MediaSource {
    /** the Source Format (Source Media) */
    val format: MediaFormat

    /** This function copies the next sample data into [byteBuffer] and [bufferInfo] */
    fun pullNextSampleData(byteBuffer: ByteBuffer, bufferInfo: BufferInfo)

    /** This function create ByteBuffer for future Media Source Usage */
    fun createSampleBuffer(): ByteBuffer?

    /**
     * This function pulls the next raw data and passes it to the [callback] function
     */
    fun pullNextRawData(callback: (BufferInfo, ByteArray) -> Unit): Boolean
}
