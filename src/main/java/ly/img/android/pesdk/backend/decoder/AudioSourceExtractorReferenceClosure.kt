/*
 * Creates a MediaExtractor for the source and points it at a raw resource, an asset or a URI,
 * depending on the source type. It then records the first audio track and selects it. Resource and
 * asset descriptors are closed as soon as setDataSource has taken them.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import com.renratro.android.obfuscated.AppContextProvider
import com.renratro.android.obfuscated.assetResourceFileDescriptor
import ly.img.android.pesdk.backend.decoder.AudioSource.SOURCE_TYPE

class AudioSourceExtractorReferenceClosure(val source: AudioSource) : () -> MediaExtractor {
    override fun invoke(): MediaExtractor =
            MediaExtractor().apply {
                when (source.sourceType) {
                    SOURCE_TYPE.RESOURCE -> {
                        AudioSource.resources.openRawResourceFd(source.resourceId).apply {
                            setDataSource(fileDescriptor, startOffset, length)
                            close()
                        }
                    }
                    SOURCE_TYPE.ASSET -> {
                        // A null asset descriptor leaves the extractor with no data source.
                        source.uri?.assetResourceFileDescriptor?.apply {
                            setDataSource(fileDescriptor, startOffset, length)
                            close()
                        }
                    }
                    SOURCE_TYPE.URI -> {
                        // URI sources must have a non-null uri, and their headers are passed along
                        // with it.
                        setDataSource(AppContextProvider.getAppContext(), source.uri!!, source.headers)
                    }
                    else -> {}
                }
                // Other source types also reach this point with no data source set. The found
                // index is stored on the source before it is selected.
                source.audioTrackIndex = source.findFirstAudioTrack(this)
                selectTrack(source.audioTrackIndex)
            }
}
