/*
 * Creates a fresh MediaExtractor for a VideoSource on each invocation. It sets the data source
 * according to the source type and asks the source for its first video track. It then stores that
 * index back on the source and selects the track before returning. Reading videoTrackIndex
 * therefore reflects the most recently built extractor.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import com.renratro.android.obfuscated.AppContextProvider
import com.renratro.android.obfuscated.assetResourceFileDescriptor
import ly.img.android.pesdk.backend.decoder.VideoSource.SOURCE_TYPE.ASSET
import ly.img.android.pesdk.backend.decoder.VideoSource.SOURCE_TYPE.RESOURCE
import ly.img.android.pesdk.backend.decoder.VideoSource.SOURCE_TYPE.URI

internal class ExtractorFactory(private val source: VideoSource) : () -> MediaExtractor {
  override operator fun invoke(): MediaExtractor {
    val extractor = MediaExtractor()
    var fileDiscriptor: AssetFileDescriptor?
    when (source.sourceType) {
      RESOURCE -> {
        fileDiscriptor = VideoSource.resources.openRawResourceFd(source.resourceId)
        // The descriptor's offset and length are passed because a raw resource is a slice of a
        // larger file; the descriptor is closed as soon as the data source is set.
        extractor.setDataSource(fileDiscriptor.fileDescriptor, fileDiscriptor.startOffset, fileDiscriptor.length)
        fileDiscriptor.close()
      }
      ASSET -> {
        fileDiscriptor = source.uri?.assetResourceFileDescriptor
        if (fileDiscriptor != null) {
          extractor.setDataSource(fileDiscriptor.fileDescriptor, fileDiscriptor.startOffset, fileDiscriptor.length)
          fileDiscriptor.close()
        }
      }
      URI -> {
        // Unlike the retriever factory, every URI here goes through the app context together with
        // the headers, whatever its scheme.
        extractor.setDataSource(AppContextProvider.getAppContext(), source.uri!!, source.headers)
      }
      else -> {
      }
    }

    source.videoTrackIndex = source.findFirstVideoTrack(extractor)
    extractor.selectTrack(source.videoTrackIndex)
    return extractor
  }
}
