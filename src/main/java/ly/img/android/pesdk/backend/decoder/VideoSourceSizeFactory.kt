/*
 * Builds an ImageSize from the width and height of the source's video format plus its rotation,
 * and returns ImageSize.EMPTY if reading any of these throws.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaFormat
import com.renratro.android.obfuscated.ImageSize

internal class VideoSourceSizeFactory(private val source: VideoSource) : () -> ImageSize {
    override operator fun invoke(): ImageSize {
        return try {
            ImageSize(source.videoFormat.getInteger(MediaFormat.KEY_WIDTH), source.videoFormat.getInteger(MediaFormat.KEY_HEIGHT), source.rotation)
        } catch (ex: Exception) {
            ImageSize.EMPTY
        }

    }
}
