/*
 * Holds the overlay tool's default lists as settings values: overlayListValue, with an asset id, a
 * title and a thumbnail for each overlay, and blendModeList, one entry per offered blend mode.
 * overlayList is a typed getter that reads the same delegated value, so both names reach one list.
 * Both lists use a PRIMITIVE revert strategy, and the CREATOR rebuilds the object from a parcel
 * through ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.DrawableIds5
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.OverlayOption
import com.renratro.android.obfuscated.StringIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config object for the Overlay tool: the overlays it lists and the blend modes it offers.
 *
 * @see ImglySettings
 */
class UiConfigOverlay(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The overlays, the "none" entry first; each id names an overlay asset of the AssetConfig.
     */
    val overlayListValue by Value(DataSourceIdItemList<OverlayOption>().apply {
        // Each entry has a string id, a title string and an image built with ImageSource.create
        // from a drawable id; the none entry uses an icon drawable where the others use a
        // thumbnail.
        this += OverlayOption("imgly_overlay_none", StringIds.pesdk_overlay_asset_none, ImageSource.create(DrawableIds5.imgly_icon_option_overlay_none))
        this += OverlayOption("imgly_overlay_golden", StringIds.pesdk_overlay_asset_golden, ImageSource.create(DrawableIds5.imgly_overlay_golden_thumb))
        this += OverlayOption("imgly_overlay_lightleak1", StringIds.pesdk_overlay_asset_lightleak1, ImageSource.create(DrawableIds5.imgly_overlay_lightleak1_thumb))
        this += OverlayOption("imgly_overlay_mosaic", StringIds.pesdk_overlay_asset_mosaic, ImageSource.create(DrawableIds5.imgly_overlay_mosaic_thumb))
        this += OverlayOption("imgly_overlay_paper", StringIds.pesdk_overlay_asset_paper, ImageSource.create(DrawableIds5.imgly_overlay_paper_thumb))
        this += OverlayOption("imgly_overlay_rain", StringIds.pesdk_overlay_asset_rain, ImageSource.create(DrawableIds5.imgly_overlay_rain_thumb))
        this += OverlayOption("imgly_overlay_vintage", StringIds.pesdk_overlay_asset_vintage, ImageSource.create(DrawableIds5.imgly_overlay_vintage_thumb))
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true)
    /**
     * Both are read-only properties, so the list cannot be replaced through either name.
     */
    val overlayList: DataSourceIdItemList<OverlayOption> get() = overlayListValue

    /**
     * One entry per blend mode; its id is the mode's ordinal.
     */
    var blendModeList by Value(DataSourceArrayList<OptionItem>().apply {
        // The ids are ordinals, so they follow BlendMode's declaration order, and reordering that
        // enum changes the id each entry carries; nine modes are offered, in the order written.
        this += OptionItem(BlendMode.NORMAL.ordinal, StringIds.pesdk_overlay_button_blendModeNormal, null)
        this += OptionItem(BlendMode.OVERLAY.ordinal, StringIds.pesdk_overlay_button_blendModeOverlay, null)
        this += OptionItem(BlendMode.SOFT_LIGHT.ordinal, StringIds.pesdk_overlay_button_blendModeSoftLight, null)
        this += OptionItem(BlendMode.HARD_LIGHT.ordinal, StringIds.pesdk_overlay_button_blendModeHardLight, null)
        this += OptionItem(BlendMode.MULTIPLY.ordinal, StringIds.pesdk_overlay_button_blendModeMultiply, null)
        this += OptionItem(BlendMode.DARKEN.ordinal, StringIds.pesdk_overlay_button_blendModeDarken, null)
        this += OptionItem(BlendMode.COLOR_BURN.ordinal, StringIds.pesdk_overlay_button_blendModeColorBurn, null)
        this += OptionItem(BlendMode.SCREEN.ordinal, StringIds.pesdk_overlay_button_blendModeScreen, null)
        this += OptionItem(BlendMode.LIGHTEN.ordinal, StringIds.pesdk_overlay_button_blendModeLighten, null)
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigOverlay> {
            override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigOverlay>(size)
        }
    }
}
