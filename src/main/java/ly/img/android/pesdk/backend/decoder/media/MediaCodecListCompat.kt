/*
 * Counts and looks up the available codecs across API levels. From Lollipop on, the regular-codec
 * list and its info array are built lazily once and reused for every count and lookup. Earlier
 * versions query the static MediaCodecList methods on each call.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
object MediaCodecListCompat {
    private val mediaCodecList by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList(MediaCodecList.REGULAR_CODECS)
        } else {
            // This throw is reached only if the lazy value is read below Lollipop, and the
            // branches in this object read it only from Lollipop on.
            throw RuntimeException("Use MediaCodecList.getCodecInfos() is not supported prior API 21")
        }
    }

    private val mediaCodecCache by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaCodecList.codecInfos
        } else {
            throw RuntimeException("Use MediaCodecList.getCodecInfos() is not supported prior API 21")
        }
    }

    val codecCount by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaCodecCache.size
        } else {
            MediaCodecList.getCodecCount()
        }
    }

    operator fun get(index: Int): MediaCodecInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaCodecCache[index]
        } else {
            MediaCodecList.getCodecInfoAt(index)
        }
    }
}
