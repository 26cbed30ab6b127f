/*
 * Holds the text tool's UI settings: the option lists the tool shows, a font list with a derived
 * list of font previews, two color palettes, and nullable defaults for text color, background
 * color and font. Every property is delegated to Value with a default, its class,
 * RevertStrategy.PRIMITIVE and true. A callback on fontList rebuilds fontPreviewList after each
 * change, so fontList must be set up before fontPreviewList. The getDefault methods fall back to
 * the first usable list item when no default is set, then store it. Instances are built fresh or
 * from a Parcel through the constructor and CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.AbstractOptionItem
import com.renratro.android.obfuscated.AlignOption
import com.renratro.android.obfuscated.ColorPipetteItem
import com.renratro.android.obfuscated.FontItem
import com.renratro.android.obfuscated.FontPreviewItem
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.OptionState
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.SpaceFillItem
import com.renratro.android.obfuscated.TextToolOption
import com.renratro.android.obfuscated.ValueOption
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Only the Value delegates hold state, so the default objects built in each initializer are what a
 * fresh instance starts with.
 */
class UiConfigText : ImglySettings {
    /**
     * Edit option entries of the text tool, in display order; the numeric arguments are passed
     * through unchanged.
     */
    var optionList: DataSourceArrayList<OptionItem> by Value(
        DataSourceArrayList<OptionItem>().also {
            it.add(TextToolOption(2))
            it.add(ValueOption(3, 0))
            it.add(ValueOption(4, 0))
            it.add(AlignOption(5, Paint.Align.CENTER))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * Quick option bar, read in order: two tool options, a spacer, the bring-to-front toggle, a
     * spacer, then the undo and redo toggles.
     */
    var quickOptionsList: DataSourceArrayList<ListItemBase.ListItem> by Value(
        DataSourceArrayList<ListItemBase.ListItem>().also {
            it.add(TextToolOption(0))
            it.add(TextToolOption(9))
            // The two SpaceFillItem entries split the bar into three groups, so removing one
            // merges its neighbouring groups.
            it.add(SpaceFillItem(1))
            it.add(ToggleOption(8, R.string.pesdk_text_button_bringToFront, R.drawable.imgly_icon_to_front))
            it.add(SpaceFillItem(1))
            it.add(ToggleOption(11, R.drawable.imgly_icon_undo, false))
            it.add(ToggleOption(12, R.drawable.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * The four fonts are added before the callback is registered, so these adds fire no callback
     * and fontPreviewList, which is declared later, is never touched while fontList is still being
     * built. fontPreviewList's initializer reads fontList, so it has to stay below this
     * declaration.
     */
    var fontList: DataSourceIdItemList<FontItem> by Value(
        DataSourceIdItemList<FontItem>().also { list ->
            // The fonts of the AssetConfig's defaults, the first one the default font.
            list.add(FontItem("Campton Bold", "imgly_font_campton_bold"))
            list.add(FontItem("Montserrat Light", "imgly_font_montserrat_light"))
            list.add(FontItem("Permanent Marker", "imgly_font_permanent_marker"))
            list.add(FontItem("Wolesbro", "imgly_font_wolesbro"))
            // Keeps fontPreviewList in sync with every change of the font list.
            list.addCallback(object : DataSourceArrayList.Callback {

                // Every notification ignores its index and count and rebuilds the whole preview
                // list, so previews always match fontList in order and length.
                override fun listInvalid(data: List<*>) {
                    updateFontPreviews(data as DataSourceIdItemList<FontItem>, fontPreviewList)
                }

                override fun listItemAdded(data: List<*>, index: Int) {
                    updateFontPreviews(data as DataSourceIdItemList<FontItem>, fontPreviewList)
                }

                override fun listItemChanged(data: List<*>, index: Int) {
                    updateFontPreviews(data as DataSourceIdItemList<FontItem>, fontPreviewList)
                }

                override fun listItemRemoved(data: List<*>, index: Int) {
                    updateFontPreviews(data as DataSourceIdItemList<FontItem>, fontPreviewList)
                }

                override fun listItemsAdded(data: List<*>, positionStart: Int, itemCount: Int) {
                    updateFontPreviews(data as DataSourceIdItemList<FontItem>, fontPreviewList)
                }

                override fun listItemsRemoved(data: List<*>, positionStart: Int, itemCount: Int) {
                    updateFontPreviews(data as DataSourceIdItemList<FontItem>, fontPreviewList)
                }

                // The before-removal hooks do nothing, since the rebuild after the removal already
                // sees the shortened list.
                override fun beforeListItemRemoved(list: List<*>, index: Int) {}

                override fun beforeListItemsRemoved(list: List<*>, positionStart: Int, itemCount: Int) {}
            })
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * This list starts with the previews of the default fonts and is then filled only by the
     * fontList callback. Edits made to it directly are lost on the next fontList change.
     */
    var fontPreviewList: DataSourceIdItemList<FontPreviewItem> by Value(
        DataSourceIdItemList<FontPreviewItem>().also { fontList.fillFontPreviews(it) },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * The pipette comes first; getDefaultTextColor skips it, so with these defaults the stored
     * default text color becomes 0xFFFFFFFF from the item at index 1.
     */
    var textColorList: DataSourceArrayList<AbstractOptionItem> by Value(
        DataSourceArrayList<AbstractOptionItem>().also {
            it.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
            // Each OptionState holds an ARGB color int; the hex literal goes through toInt()
            // because values with the top bit set do not fit in Int directly.
            it.add(AbstractOptionItem(R.string.pesdk_common_title_whiteColor, OptionState(0xFFFFFFFF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_grayColor, OptionState(0xFF7D7D7D.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_blackColor, OptionState(0xFF000000.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_lightBlueColor, OptionState(0xFF66CCFF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_blueColor, OptionState(0xFF6686FF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_purpleColor, OptionState(0xFF8666FF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_orchidColor, OptionState(0xFFBD67E3.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_pinkColor, OptionState(0xFFFF65CB.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_redColor, OptionState(0xFFE75050.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_orangeColor, OptionState(0xFFF28855.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_goldColor, OptionState(0xFFFECC66.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_yellowColor, OptionState(0xFFFFF763.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_oliveColor, OptionState(0xFFCBFF65.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_greenColor, OptionState(0xFF9CEF96.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_aquamarinColor, OptionState(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * Same palette as textColorList with a transparent entry added after the pipette, so the
     * default background color resolves to 0.
     */
    var textBackgroundColorList: DataSourceArrayList<AbstractOptionItem> by Value(
        DataSourceArrayList<AbstractOptionItem>().also {
            it.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
            // 0 is an ARGB value with zero alpha, which draws as fully transparent.
            it.add(AbstractOptionItem(R.string.pesdk_common_title_transparentColor, OptionState(0)))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_whiteColor, OptionState(0xFFFFFFFF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_grayColor, OptionState(0xFF7D7D7D.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_blackColor, OptionState(0xFF000000.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_lightBlueColor, OptionState(0xFF66CCFF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_blueColor, OptionState(0xFF6686FF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_purpleColor, OptionState(0xFF8666FF.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_orchidColor, OptionState(0xFFBD67E3.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_pinkColor, OptionState(0xFFFF65CB.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_redColor, OptionState(0xFFE75050.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_orangeColor, OptionState(0xFFF28855.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_goldColor, OptionState(0xFFFECC66.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_yellowColor, OptionState(0xFFFFF763.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_oliveColor, OptionState(0xFFCBFF65.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_greenColor, OptionState(0xFF9CEF96.toInt())))
            it.add(AbstractOptionItem(R.string.pesdk_common_title_aquamarinColor, OptionState(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * Clears first because fillFontPreviews only appends; without the clear each fontList change
     * would add the previews again.
     */
    private fun updateFontPreviews(
        sender: DataSourceIdItemList<FontItem>,
        fontPreview: DataSourceIdItemList<FontPreviewItem>
    ) {
        fontPreview.clear()
        sender.fillFontPreviews(fontPreview)
    }

    /**
     * Default value for the text foreground color, null if it is not set.
     * @see getDefaultTextColor
     * @see textColorList
     */
    var defaultTextColorRaw by Value<Int?>(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * Default value for the text background color, null if it is not set.
     * @see getDefaultTextBackgroundColor
     * @see textBackgroundColorList
     */
    @get:JvmName("getDefaultTextBackgroundColorRaw")
    var defaultTextBackgroundColor by Value<Int?>(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * Default font id, null if it is not set.
     * @see getDefaultFont
     * @see fontList
     */
    var defaultFontIdValue by Value<String?>(null, String::class.java, RevertStrategy.PRIMITIVE, true)

    /**
     * @see getDefaultTextAlignment
     */
    var defaultTextAlignmentValue by Value<Paint.Align>(Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true)

    /**
     * Returns the default text color.
     * If none is set, the first option of [textColorList] that is not a color pipette is taken and stored,
     * or a [RuntimeException] is thrown if the list is empty.
     *
     * @see textColorList
     */
    fun getDefaultTextColor(): Int {
        // A stored value wins; the fallback below runs only while no default is set, and stores
        // its result so later calls skip it.
        return defaultTextColorRaw ?: run {
            // An empty list leaves nothing to fall back to, so this fails instead of returning a
            // made-up color.
            if (textColorList.size <= 0) {
                throw RuntimeException("The UiConfigText.textColorList is empty, please provide at " +
                        "minimum one item or set UiConfigText.setDefaultTextColor(int color)")
            }
            var colorItem: AbstractOptionItem? = null
            // colorItem follows each item and the loop stops at the first non-pipette; if every
            // item is a pipette, the last pipette is used. Example: [pipette, white, gray] stops
            // at white.
            for (item in textColorList) {
                colorItem = item
                if (item !is ColorPipetteItem) break
            }
            // colorItem is non-null here because the list has at least one item, so the loop
            // assigned it at least once.
            colorItem!!.optionState.color.also { defaultTextColorRaw = it }
        }
    }

    /**
     * Returns the default text background color.
     * If none is set, the first option of [textBackgroundColorList] that is not a color pipette is taken and stored,
     * or a [RuntimeException] is thrown if the list is empty.
     *
     * @see textBackgroundColorList
     */
    fun getDefaultTextBackgroundColor(): Int {
        // Same fallback as getDefaultTextColor, applied to textBackgroundColorList and stored in
        // defaultTextBackgroundColor.
        return defaultTextBackgroundColor ?: run {
            if (textBackgroundColorList.size <= 0) {
                throw RuntimeException("The UiConfigText.textBackgroundColorList is empty, please provide at " +
                        "minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
            }
            var colorItem: AbstractOptionItem? = null
            // With the default list this stops at index 1, the transparent entry.
            for (item in textBackgroundColorList) {
                colorItem = item
                if (item !is ColorPipetteItem) break
            }
            // The chosen color is stored, so later palette edits do not change an already resolved
            // background default.
            colorItem!!.optionState.color.also { defaultTextBackgroundColor = it }
        }
    }

    /**
     * Returns the default font id.
     * If none is set, the id of the first option of [fontList] is taken and stored,
     * or a [RuntimeException] is thrown if the list is empty.
     *
     * @see fontList
     */
    fun getDefaultFont(): String {
        // With the default fontList this returns and stores the id "imgly_font_campton_bold".
        return defaultFontIdValue
            ?: fontList.firstOrNull()?.id.also {
                defaultFontIdValue = it
            }
            ?: throw RuntimeException("The UiConfigText.fontList is empty, please provide at " +
                    "minimum one item or set UiConfigText.setDefaultFont(String id)")
    }

    /**
     * Returns the default text alignment.
     */
    fun getDefaultTextAlignment() = defaultTextAlignmentValue

    /**
     * Replaces the contents of the existing list object; assigning a new list to fontList would
     * leave the preview callback on the old object. apply returns this instance so calls can be
     * chained.
     */
    fun setFontList(fontList: ArrayList<FontItem>) = apply {
        this.fontList.set(fontList)
    }

    /**
     * Adds a [FontPreviewItem] to [result] for each [FontItem] of this list.
     */
    private fun DataSourceIdItemList<FontItem>.fillFontPreviews(
        result: DataSourceIdItemList<FontPreviewItem>
    ): DataSourceIdItemList<FontPreviewItem> {
        // Appends to result without clearing it; the initial fontPreviewList starts empty, and
        // updateFontPreviews clears it before calling this.
        for (fontItem in this) {
            val id = fontItem.id
            result.add(FontPreviewItem(id, fontItem.title))
        }
        return result
    }

    /**
     * Always reports no changes, whatever has been edited on this instance.
     */
    override fun hasChanges(): Boolean = false

    /**
     * JvmOverloads also emits a no-argument constructor for Java callers; a null parcel leaves
     * every property at the default given above.
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    /**
     * The Parcelable.Creator that recreates instances from a Parcel.
     */
    companion object{
        // JvmField exposes CREATOR as a public static field of UiConfigText, where Android's
        // Parcelable handling expects to find it.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object :
            Parcelable.Creator<UiConfigText> {
            // Rebuilds the settings through the Parcel constructor, which hands the parcel to
            // ImglySettings.
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
