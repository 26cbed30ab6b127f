/*
 * Releases a MediaExtractor and prints any exception instead of rethrowing it, so the caller's
 * cleanup goes on.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor

object AudioSourceReleaseClosure2 : (MediaExtractor) -> Unit {
    override fun invoke(extractor: MediaExtractor) {
        try {
            extractor.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
