/*
 * Holds the frame tool's UI settings: the selectable frames, the option-bar items and the
 * quick-option items. Each is an ImglySettings Value built with default contents. The class is
 * created either fresh or from a Parcel through CREATOR. frameList and setFrameListValue both act
 * on the single object held by frameListValue, so the frame list is changed through that object
 * rather than by assigning a new list.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.FrameItem
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.PesdkResourceIds
import com.renratro.android.obfuscated.SpaceFillItem
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config object for the Frame
 *
 * @see ImglySettings
 */
class UiConfigFrame(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Read-only reference to the list; its contents are changed in place through
     * setFrameListValue, not replaced. The "none" entry comes first; each id names a frame asset of
     * the AssetConfig.
     */
    val frameListValue by Value(DataSourceIdItemList<FrameItem>().apply {
        // Only this entry passes null for its thumbnail; each of the other frames uses a drawable
        // thumbnail.
        this += FrameItem("imgly_frame_none", PesdkResourceIds.pesdk_frame_button_none, null)
        this += FrameItem("imgly_frame_artdecor", PesdkResourceIds.pesdk_frame_asset_artDecor, ImageSource.create(R.drawable.imgly_frame_artdecor_thumb))
        this += FrameItem("imgly_frame_woodpassepartout", PesdkResourceIds.pesdk_frame_asset_woodPassepartout, ImageSource.create(R.drawable.imgly_frame_woodpassepartout_thumb))
        this += FrameItem("imgly_frame_blackpassepartout", PesdkResourceIds.pesdk_frame_asset_blackPassepartout, ImageSource.create(R.drawable.imgly_frame_blackpassepartout_thumb))
        this += FrameItem("imgly_frame_dia", PesdkResourceIds.pesdk_frame_asset_dia, ImageSource.create(R.drawable.imgly_frame_dia_thumb))
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true)
    /**
     * Alias with an explicit type for the same object held by frameListValue.
     */
    val frameList: DataSourceIdItemList<FrameItem> get() = frameListValue

    /**
     * Calls DataSourceIdItemList.set on that shared object, since frameListValue is a val and has
     * no setter.
     */
    fun setFrameListValue(list: ArrayList<FrameItem>) {
        frameList.set(list)
    }

    /**
     * Unlike frameListValue this is a var, so the whole list can be reassigned as well as edited.
     */
    var optionList by Value(DataSourceArrayList<OptionItem>().apply {
        this += OptionItem(5, R.string.pesdk_frame_button_replace, ImageSource.create(R.drawable.imgly_icon_replace))
        this += OptionItem(3, R.string.pesdk_frame_button_width, ImageSource.create(R.drawable.imgly_icon_option_align_resize))
        this += OptionItem(4, R.string.pesdk_frame_button_opacity, ImageSource.create(R.drawable.imgly_icon_option_opacity))

    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    /**
     * One toggle item placed between two SpaceFillItem entries, in that order.
     */
    var quickOptionsList by Value(DataSourceArrayList<ListItemBase.ListItem>().apply {
        this += SpaceFillItem(1)
        this += ToggleOption(0, R.string.pesdk_frame_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front))
        this += SpaceFillItem(1)
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    companion object {
        // @JvmField exposes CREATOR as a static field, as Android's Parcelable lookup requires.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel) = UiConfigFrame(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFrame>(size)
        }
    }
}
