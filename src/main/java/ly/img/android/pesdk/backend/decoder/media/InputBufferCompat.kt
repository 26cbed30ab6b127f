/*
 * Gives indexed access to a MediaCodec's input buffers across API levels. Below Lollipop the
 * buffer array is fetched once at construction; from Lollipop on, each lookup asks the codec.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import android.os.Build
import androidx.annotation.RequiresApi
import java.nio.ByteBuffer

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
class InputBufferCompat(var currentDecoder: MediaCodec) {
  private val decoderInputBuffers: Array<ByteBuffer>?


  init {
    this.decoderInputBuffers = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      currentDecoder.inputBuffers
    } else {
      null
    }
  }

  operator fun get(index: Int): ByteBuffer? {
    // A negative index, as returned when no input buffer is free, yields null.
    return if (index >= 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        currentDecoder.getInputBuffer(index)
      } else {
        decoderInputBuffers!![index]
      }
    } else {
      null
    }
  }
}
