package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings to consider for exporting the edited video.
 */

class VideoEditorSaveSettings internal constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Resolved lazily on first access and then kept.
     */
    val saveSettings: SaveSettings by lazy {
        getStateModel(SaveSettings::class.java)
    }

    /**
     * The bit rate used by the media format.
     */
    var bitRate: Int by ImglySettings.Value(-1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf())

    /**
     * Defaults to ImageSize.EMPTY, the same fallback LoadState.m() returns when there is no source.
     */
    var exportSize: ImageSize by ImglySettings.Value(
        x,
        ImageSize::class.java,
        RevertStrategy.NONE, true, arrayOf()
    )

    /**
     * Returns the mime type that should be used for the exported video.
     */
    var exportFormat: String by ImglySettings.Value(
        "video/avc",
        String::class.java,
        RevertStrategy.NONE, true, arrayOf()
    )

    /**
     * Every I-Frame is a complete image and P and B-Frames only stores the differences to an
     * I-Frame. If a frame get broken everything until the next I-Frame will become
     * unrecognizable, but with many I-Frames a video will need a lot of memory.
     */
    var iFrameIntervalInSeconds: Int by ImglySettings.Value(
        2,
        Int::class.javaObjectType,
        RevertStrategy.NONE, true, arrayOf()
    )

    var allowFastTrim: Boolean by ImglySettings.Value(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE, true, arrayOf()
    )

    /**
     * A val, so the value can only come from the default or a restored Parcel, not from a setter.
     */
    val exportFrameRate: Int by ImglySettings.Value(
        -1,
        Int::class.javaObjectType,
        RevertStrategy.NONE, true, arrayOf()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel) = VideoEditorSaveSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoEditorSaveSettings?>(size)
        }

        // A companion constant read as the default of exportSize.
        private val x = ImageSize.EMPTY
    }
}
