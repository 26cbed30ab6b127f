/*
 * Gives indexed access to a MediaCodec's output buffers across API levels, caching the array below
 * Lollipop and asking the codec on each lookup from Lollipop on.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import android.os.Build
import androidx.annotation.RequiresApi
import java.nio.ByteBuffer

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
class OutputBufferCompat(private val decoder: MediaCodec) {
  private var decoderOutputBuffers: Array<ByteBuffer>? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
    decoder.outputBuffers
  } else {
    null
  }

  operator fun get(index: Int): ByteBuffer? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      decoder.getOutputBuffer(index)
    } else {
      decoderOutputBuffers!![index]
    }
  }

  /**
   * Below Lollipop the cached array goes stale when the codec changes its output buffers, so this
   * must run before indexing again.
   */
  fun refresh() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      decoderOutputBuffers = decoder.outputBuffers
    }
  }
}
