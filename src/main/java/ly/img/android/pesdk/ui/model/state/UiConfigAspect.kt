/*
 * Holds two settings of the crop aspects: forceCropMode, which says when the transform tool opens
 * on its own, and aspectList, the default entries of that tool's list. Both are Value delegates;
 * the mode uses RevertStrategy.NONE while the list uses PRIMITIVE. The Parcelable CREATOR and the
 * overloaded constructor both end in ImglySettings with a parcel or with null.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.CropAspectItem
import com.renratro.android.obfuscated.CropResetOption
import com.renratro.android.obfuscated.TransformToolOption

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * Config of the crop aspects: the entries of the transform tool's list, and whether the transform
 * tool is forced open when the editor starts.
 */
class UiConfigAspect : ImglySettings {

    /**
     * When the transform tool opens by itself, before the user can use the other tools.
     */
    var forceCropMode: ForceCrop by Value(ForceCrop.SHOW_TOOL_NEVER, ForceCrop::class.java, RevertStrategy.NONE, true)

    /**
     * The transform tool's list: the crop reset, then one entry for each of the asset config's crop
     * aspects (an upright and a lying aspect share one entry that toggles between them).
     */
    var aspectList: DataSourceIdItemList<TransformToolOption> by Value(DataSourceIdItemList<TransformToolOption>().apply {
        // The reset entry comes before the aspects; each CropAspectItem names a crop aspect by id,
        // and each ToggleAspectItem pairs an aspect with its turned counterpart, as 16_9 with
        // 9_16, 4_3 with 3_4 and 3_2 with 2_3.
        add(CropResetOption())
        add(CropAspectItem("imgly_crop_free"))
        add(CropAspectItem("imgly_crop_1_1"))
        add(ToggleAspectItem(CropAspectItem("imgly_crop_16_9"), CropAspectItem("imgly_crop_9_16")))
        add(ToggleAspectItem(CropAspectItem("imgly_crop_4_3"), CropAspectItem("imgly_crop_3_4")))
        add(ToggleAspectItem(CropAspectItem("imgly_crop_3_2"), CropAspectItem("imgly_crop_2_3")))
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true)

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
