/*
 * Holds the brush tool's UI settings: a color palette, a default color, hardness and size bounds,
 * and the item lists for the tool's quick-option and option bars. Each setting is a property
 * delegated to the ImglySettings Value helper. The class is built either with defaults or from a
 * Parcel through CREATOR. The init block fills the palette after the delegated properties exist.
 * resolveDefaultBrushColor then reads that palette unless defaultBrushColor was already set, so an
 * empty palette with no default makes it throw.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.AbstractOptionItem
import com.renratro.android.obfuscated.ColorPipetteItem
import com.renratro.android.obfuscated.ImageOptionItem
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.OptionState
import com.renratro.android.obfuscated.SpaceFillItem
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config object for the Brush
 *
 * @see ImglySettings
 */
class UiConfigBrush(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Palette shown for color choice; the empty list given here is replaced and filled in the init
     * block below.
     */
    var colorList by Value(DataSourceArrayList<AbstractOptionItem>(), DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)
    /**
     * Null means no color chosen yet; resolveDefaultBrushColor fills it lazily from the palette on
     * first use.
     */
    var defaultBrushColor by Value<Int?>(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * Upper end of the hardness range, which spans 0.01 to 1 together with minimumHardness by
     * default.
     */
    var maximumHardness by Value(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var minimumHardness by Value(0.01f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    /**
     * Multiplier for the maximum size of the brush.
     */
    var maximumSize by Value(1 / 8f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    /**
     * Sets the minimum size of the brush.
     */
    var minimumSize by Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * Declared with val, so the list reference cannot be reassigned and only its contents can
     * change; items keep the order in which they are added here.
     */
    val quickOptionList by Value(
            DataSourceArrayList<ListItemBase.ListItem>().apply {
                this += OptionItem(7, R.string.pesdk_brush_button_delete, ImageSource.create(R.drawable.imgly_icon_delete))
                this += SpaceFillItem(48)
                this += SpaceFillItem(1)
                this += ToggleOption(6, R.string.pesdk_brush_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front))
                this += SpaceFillItem(1)
                this += ToggleOption(3, R.drawable.imgly_icon_undo, false)
                this += ToggleOption(2, R.drawable.imgly_icon_redo, false)
            }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    val optionList by Value(
            DataSourceArrayList<ListItemBase.ListItem>().apply {
                this += SpaceFillItem(0)
                this += ImageOptionItem(1, R.string.pesdk_brush_button_size, ImageSource.create(R.drawable.imgly_icon_option_align_resize))
                this += ImageOptionItem(5, R.string.pesdk_brush_button_hardness, ImageSource.create(R.drawable.imgly_icon_option_hardness))
            }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below the colorList declaration it writes to.
     */
    init {

        // color
        colorList = DataSourceArrayList()
        // The pipette entry goes first; resolveDefaultBrushColor skips it by its type when picking
        // a default.
        colorList.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
        // Each color is an ARGB hex literal; toInt() is needed because a literal with a full alpha
        // byte exceeds Int.MAX_VALUE and is typed as Long.
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_whiteColor, OptionState(0xFFFFFFFF.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_grayColor, OptionState(0xFF7D7D7D.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_blackColor, OptionState(0xFF000000.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_lightBlueColor, OptionState(0xFF66CCFF.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_blueColor, OptionState(0xFF6686FF.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_purpleColor, OptionState(0xFF8666FF.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_orchidColor, OptionState(0xFFBD67E3.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_pinkColor, OptionState(0xFFFF65CB.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_redColor, OptionState(0xFFE75050.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_orangeColor, OptionState(0xFFF28855.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_goldColor, OptionState(0xFFFECC66.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_yellowColor, OptionState(0xFFFFF763.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_oliveColor, OptionState(0xFFCBFF65.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_greenColor, OptionState(0xFF9CEF96.toInt())))
        colorList.add(AbstractOptionItem(R.string.pesdk_common_title_aquamarinColor, OptionState(0xFF54FFEA.toInt())))
    }

    /**
     * Returns the very list object held by colorList under the ArrayList type, so edits through
     * either name affect both.
     */
    val colors: ArrayList<AbstractOptionItem> get() = colorList

    /**
     * This method resolves the default brush color
     *
     * @return the value of [defaultBrushColor] or the color of the first non-pipette item of [colorList]
     */
    fun resolveDefaultBrushColor(): Int {
        // Example: with the field null and colorList holding pipette then white, the first
        // non-pipette item yields white's color, which is stored so later calls return it
        // directly.
        if (defaultBrushColor == null) {
            // An empty palette with no default set is treated as a configuration error and throws
            // rather than falling back.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at " +
                        "minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // If every item is a pipette, or the first non-pipette item has no option state,
            // Color.WHITE is returned without being stored, so the lookup repeats on the next
            // call.
            val color = colorList.firstOrNull { it !is ColorPipetteItem }?.optionState?.color ?: return Color.WHITE
            defaultBrushColor = color
            return color
        }
        // Only reached when the field was non-null at the check above.
        return defaultBrushColor!!
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            // Hands the parcel to the ImglySettings constructor; newArray returns an array of
            // nulls of the requested size.
            override fun createFromParcel(source: Parcel) = UiConfigBrush(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigBrush>(size)
        }
    }
}
