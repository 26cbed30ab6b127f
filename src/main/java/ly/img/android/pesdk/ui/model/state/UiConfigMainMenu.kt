/*
 * Holds the main menu configuration as delegated settings values: an optional start tool, the list
 * of tools shown and the quick option shortcuts. When the settings are bound, onBind fills the
 * tool list from the enabled features, but only if nothing is in it yet, so a list set earlier
 * survives. resolveInitialTool combines the configured start tool with the force-crop mode of
 * UiConfigAspect and the crop state of TransformSettings to pick the tool opened first. The shared
 * transformToolId is used both for the transform entry and as the forced start tool, and the
 * Parcel constructor with CREATOR lets instances be rebuilt from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.EditorDrawableIds
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.PesdkStringResourceIds
import com.renratro.android.obfuscated.SpaceFillItem
import com.renratro.android.obfuscated.ToolItem

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config of the options contained by the main menu.
 */
class UiConfigMainMenu : ImglySettings, Parcelable {

    /**
     * This variable indicates the tool that will be open when the user enters the editor.
     */
    var initialToolValue: String? by Value(
        null,
        String::class.java,
        RevertStrategy.NONE,
        true
    )

    /**
     * This List contains all Tools that should be shown
     */
    var toolList: DataSourceIdItemList<ToolItem> by Value(
        DataSourceIdItemList<ToolItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.NONE,
        true
    )

    /**
     * This List contains all Options that should be shown as an Shortcut
     */
    var quickOptionsList: DataSourceArrayList<ListItemBase.ListItem> by Value(
        DataSourceArrayList<ListItemBase.ListItem>().apply {
            // The default shortcuts are a SpaceFillItem followed by undo and redo toggles, each
            // given an id, an icon and false; this value is passed RevertStrategy.PRIMITIVE, while
            // the two values above are passed NONE.
            add(SpaceFillItem(1))
            add(ToggleOption(0, EditorDrawableIds.imgly_icon_undo, false))
            add(ToggleOption(1, EditorDrawableIds.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * Runs super.onBind first, then seeds toolList only when it is empty, so a list holding even
     * one item is left untouched. Each enabled feature adds one ToolItem, so the order of the
     * checks below is the order of the list; for example, with only TRANSFORM and TEXT enabled the
     * list becomes [transform, text].
     */
    override fun onBind() {
        super.onBind()
        if (toolList.size == 0) {
            // The trim tool needs both the TRIM feature and the VESDK product; with TRIM enabled
            // under any other product it is not added.
            if (hasFeature(Feature.TRIM) && getProduct() == IMGLYProduct.VESDK) {
                toolList.add(ToolItem(
                    "imgly_tool_trim",
                    PesdkStringResourceIds.vesdk_video_trim_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_trim)
                ))
            }
            if (hasFeature(Feature.TRANSFORM)) {
                // Uses the shared transformToolId rather than a literal, so this entry's id
                // matches what resolveInitialTool returns; reassigning transformToolId before
                // binding changes both.
                toolList.add(ToolItem(
                    transformToolId,
                    PesdkStringResourceIds.pesdk_transform_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_transform)
                ))
            }
            if (hasFeature(Feature.FILTER)) {
                toolList.add(ToolItem(
                    "imgly_tool_filter",
                    PesdkStringResourceIds.pesdk_filter_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_filters)
                ))
            }
            if (hasFeature(Feature.ADJUSTMENTS)) {
                toolList.add(ToolItem(
                    "imgly_tool_adjustment",
                    PesdkStringResourceIds.pesdk_adjustments_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_adjust)
                ))
            }
            if (hasFeature(Feature.FOCUS)) {
                toolList.add(ToolItem(
                    "imgly_tool_focus",
                    PesdkStringResourceIds.pesdk_focus_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_focus)
                ))
            }
            if (hasFeature(Feature.STICKER)) {
                toolList.add(ToolItem(
                    "imgly_tool_sticker_selection",
                    PesdkStringResourceIds.pesdk_sticker_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_sticker)
                ))
            }
            if (hasFeature(Feature.TEXT)) {
                toolList.add(ToolItem(
                    "imgly_tool_text",
                    PesdkStringResourceIds.pesdk_text_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_text)
                ))
            }
            if (hasFeature(Feature.TEXT_DESIGN)) {
                toolList.add(ToolItem(
                    "imgly_tool_text_design",
                    PesdkStringResourceIds.pesdk_textDesign_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_text_design)
                ))
            }
            if (hasFeature(Feature.OVERLAY)) {
                toolList.add(ToolItem(
                    "imgly_tool_overlay",
                    PesdkStringResourceIds.pesdk_overlay_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_overlay)
                ))
            }
            if (hasFeature(Feature.FRAME)) {
                toolList.add(ToolItem(
                    "imgly_tool_frame",
                    PesdkStringResourceIds.pesdk_frame_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_frame)
                ))
            }
            if (hasFeature(Feature.BRUSH)) {
                toolList.add(ToolItem(
                    "imgly_tool_brush",
                    PesdkStringResourceIds.pesdk_brush_title_name,
                    ImageSource.create(EditorDrawableIds.imgly_icon_tool_brush)
                ))
            }
        }
    }

    /**
     * Returns the tool to open first; the transform tool when the forced crop requires it.
     */
    fun resolveInitialTool(): String? {
        // An explicitly set initialToolValue always wins, because the forced-crop checks run only
        // while it is null. Example: with it null, TRANSFORM enabled and forceCropMode
        // SHOW_TOOL_WHEN_CROP_UNMATCHED, the method returns transformToolId if the crop is
        // unmatched and null otherwise.
        try {
            if (initialToolValue == null && hasFeature(Feature.TRANSFORM)) {
                // Reads the force-crop mode from the UiConfigAspect state model; any mode other
                // than the two handled below leaves the result to the configured value.
                val forceCrop = getStateModel(UiConfigAspect::class.java).forceCropMode
                when (forceCrop) {
                    UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS -> return transformToolId
                    UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
                        if (getStateModel(TransformSettings::class.java).isCropUnmatched()) {
                            return transformToolId
                        }
                    }
                    else -> {}
                }
            }
        } catch (er: NoClassDefFoundError) {
            // fall back to the configured value
        }
        // Reached when no forced case returned early, including after a NoClassDefFoundError while
        // loading one of the state model classes, so that error yields the configured value
        // instead of propagating.
        return initialToolValue
    }

    // region: Parcelable

    /**
     * Create an [UiConfigMainMenu] object with the values of the given Parcel.
     *
     * @param parcel A parcel with values of other [UiConfigMainMenu]
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel) {}

    /**
     * Reports false whatever the values hold.
     */
    override fun hasChanges(): Boolean {
        return false
    }

    // endregion

    companion object {
        @JvmField
        var transformToolId = "imgly_tool_transform"

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu {
                return UiConfigMainMenu(source)
            }

            override fun newArray(size: Int): Array<UiConfigMainMenu?> {
                return arrayOfNulls(size)
            }
        }
    }
}
