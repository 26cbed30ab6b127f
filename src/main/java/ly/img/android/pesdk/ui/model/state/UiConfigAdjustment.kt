/*
 * Holds the adjustment tool's two button lists as settings values: optionList, the reset entry
 * followed by one entry per adjustment, and quickOptionList with undo and redo. Each list is built
 * as the default inside its Value delegate, together with the list class and a PRIMITIVE revert
 * strategy. The Parcelable CREATOR passes a parcel to the primary constructor, which forwards it
 * to ImglySettings; without one, null is forwarded.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.AdjustmentOption
import com.renratro.android.obfuscated.DrawableIds
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.PesdkAdjustmentResourceIds
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config object for the Adjustment tool: its adjustment entries (the id is the slider mode of the
 * panel) and the undo and redo quick options.
 *
 * @see ImglySettings
 */
class UiConfigAdjustment(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Entries are added in the order written, reset first; the ids do not follow that order, so
     * look an entry up by its id rather than by its position. Each entry pairs an id with a label
     * and an icon resource.
     */
    var optionList by Value(DataSourceArrayList<AdjustmentOption>().apply {
        this += AdjustmentOption(14, PesdkAdjustmentResourceIds.pesdk_adjustments_button_reset, DrawableIds.imgly_icon_reset)
        this += AdjustmentOption(7, PesdkAdjustmentResourceIds.pesdk_adjustments_button_brightnessTool, DrawableIds.imgly_icon_option_brightness)
        this += AdjustmentOption(6, PesdkAdjustmentResourceIds.pesdk_adjustments_button_saturationTool, DrawableIds.imgly_icon_option_saturation)
        this += AdjustmentOption(5, PesdkAdjustmentResourceIds.pesdk_adjustments_button_contrastTool, DrawableIds.imgly_icon_option_contrast)
        this += AdjustmentOption(3, PesdkAdjustmentResourceIds.pesdk_adjustments_button_gammaTool, DrawableIds.imgly_icon_option_gamma)
        this += AdjustmentOption(4, PesdkAdjustmentResourceIds.pesdk_adjustments_button_clarityTool, DrawableIds.imgly_icon_option_clarity)
        this += AdjustmentOption(10, PesdkAdjustmentResourceIds.pesdk_adjustments_button_exposureTool, DrawableIds.imgly_icon_option_exposure)
        this += AdjustmentOption(11, PesdkAdjustmentResourceIds.pesdk_adjustments_button_shadowTool, DrawableIds.imgly_icon_option_shadow)
        this += AdjustmentOption(9, PesdkAdjustmentResourceIds.pesdk_adjustments_button_highlightTool, DrawableIds.imgly_icon_option_highlight)
        this += AdjustmentOption(13, PesdkAdjustmentResourceIds.pesdk_adjustments_button_whitesTool, DrawableIds.imgly_icon_option_whites)
        this += AdjustmentOption(12, PesdkAdjustmentResourceIds.pesdk_adjustments_button_blacksTool, DrawableIds.imgly_icon_option_blacks)
        this += AdjustmentOption(8, PesdkAdjustmentResourceIds.pesdk_adjustments_button_temperatureTool, DrawableIds.imgly_icon_option_tempature)
        this += AdjustmentOption(15, PesdkAdjustmentResourceIds.pesdk_adjustments_button_sharpnessTool, DrawableIds.imgly_icon_option_sharpness)
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    /**
     * Undo (id 0) and redo (id 1) of the panel's own steps; they start disabled.
     */
    var quickOptionList by Value(DataSourceArrayList<OptionItem>().apply {
        // Ids 0 and 1 do not occur in optionList, whose ids run from 3 to 15, so the two lists
        // never share an id.
        this += ToggleOption(0, PesdkAdjustmentResourceIds.pesdk_common_button_undo, DrawableIds.imgly_icon_undo, false)
        this += ToggleOption(1, PesdkAdjustmentResourceIds.pesdk_common_button_redo, DrawableIds.imgly_icon_redo, false)
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAdjustment> {
            // Android calls this to rebuild the object from a parcel.
            override fun createFromParcel(source: Parcel) = UiConfigAdjustment(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAdjustment>(size)
        }
    }
}
