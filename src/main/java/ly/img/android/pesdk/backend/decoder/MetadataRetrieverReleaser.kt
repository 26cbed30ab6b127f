/*
 * Releases a MediaMetadataRetriever, printing the stack trace of any exception rather than letting
 * it reach the caller.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaMetadataRetriever

internal object MetadataRetrieverReleaser : (MediaMetadataRetriever) -> Unit {
    override operator fun invoke(it: MediaMetadataRetriever) {
        try {
            it!!.release()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
