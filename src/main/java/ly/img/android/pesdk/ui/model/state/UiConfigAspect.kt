package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Config of the crop aspects: whether the transform tool is forced open when the editor starts.
 */
class UiConfigAspect : ImglySettings {

    /**
     * When the transform tool opens by itself, before the user can use the other tools.
     */
    var forceCropMode: ForceCrop by Value(ForceCrop.SHOW_TOOL_NEVER, ForceCrop::class.java, RevertStrategy.NONE, true)

    enum class ForceCrop {
        /** The transform tool is not opened by itself. */
        SHOW_TOOL_NEVER,
        /** The transform tool is opened first, always. */
        SHOW_TOOL_ALWAYS,
        /** The transform tool is opened first when the crop does not have the fixed aspect. */
        SHOW_TOOL_WHEN_CROP_UNMATCHED
    }

    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel): UiConfigAspect = UiConfigAspect(source)

            override fun newArray(size: Int): Array<UiConfigAspect?> = arrayOfNulls(size)
        }
    }
}
