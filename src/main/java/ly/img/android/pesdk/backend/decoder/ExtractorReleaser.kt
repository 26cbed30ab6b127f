/*
 * Releases a MediaExtractor, printing any exception thrown during release instead of passing it
 * on.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor

internal object ExtractorReleaser : (MediaExtractor) -> Unit {
    override operator fun invoke(it: MediaExtractor) {
        try {
            it!!.release()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
