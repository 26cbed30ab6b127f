/*
 * Creates a MediaMetadataRetriever for a VideoSource on each invocation, picking how to set its
 * data source from the source type. It selects no track and does not write back to the source. URI
 * sources are further split by scheme, so headers reach only the string-based path.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.AssetFileDescriptor
import android.media.MediaMetadataRetriever
import com.renratro.android.obfuscated.AppContextProvider
import com.renratro.android.obfuscated.containsElement
import com.renratro.android.obfuscated.assetResourceFileDescriptor
import ly.img.android.pesdk.backend.decoder.VideoSource.SOURCE_TYPE.ASSET
import ly.img.android.pesdk.backend.decoder.VideoSource.SOURCE_TYPE.RESOURCE
import ly.img.android.pesdk.backend.decoder.VideoSource.SOURCE_TYPE.URI
import java.util.Locale

internal class MetadataRetrieverFactory(private val source: VideoSource) : () -> MediaMetadataRetriever {
  override operator fun invoke(): MediaMetadataRetriever {
    val metadataRetriever = MediaMetadataRetriever()
    var fileDiscriptor: AssetFileDescriptor?
    when (source.sourceType) {
      RESOURCE -> {
        fileDiscriptor = VideoSource.resources.openRawResourceFd(source.resourceId)
        metadataRetriever!!.setDataSource(fileDiscriptor.fileDescriptor, fileDiscriptor.startOffset, fileDiscriptor.length)
        fileDiscriptor.close()
      }
      ASSET -> {
        fileDiscriptor = source.uri?.assetResourceFileDescriptor
        // If the asset descriptor is null, the retriever is returned without any data source
        // rather than failing here.
        if (fileDiscriptor != null) {
          metadataRetriever!!.setDataSource(fileDiscriptor.fileDescriptor, fileDiscriptor.startOffset, fileDiscriptor.length)
          fileDiscriptor.close()
        }
      }
      // Schemes listed as external are opened by their URI string together with the headers
      URI -> if (VideoSource.externalSchemes.containsElement(source.uri?.scheme!!.toLowerCase(Locale.ROOT))) {
        // The scheme was lowercased with Locale.ROOT before the lookup, so a scheme written as ABC
        // matches an entry abc whatever the device locale.
        metadataRetriever!!.setDataSource(source.uri?.toString(), source.headers)
      } else {
        // Schemes not listed as external are opened through the app context, and the source's
        // headers are dropped on this path.
        metadataRetriever!!.setDataSource(AppContextProvider.getAppContext(), source.uri!!)
      }
      else -> {
      }
    }
    return metadataRetriever
  }
}
