/*
 * Holds the sticker menu configuration as delegated settings values: the sticker categories, the
 * sticker options, the quick option bar and the sticker color choices. The category list starts
 * from StickerPackages.createCategories() and is reached through stickerLists(), which
 * setStickerLists, findStickerList and addImageSticker all go through. addImageSticker relies on
 * findStickerList to create a personal category on first use and then appends to it, so later
 * calls reuse that category. Instances can be rebuilt from a Parcel through the constructor and
 * CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.AbstractOptionItem
import com.renratro.android.obfuscated.BaseListItem
import com.renratro.android.obfuscated.ColorOptionItem
import com.renratro.android.obfuscated.ColorPipetteItem
import com.renratro.android.obfuscated.ImageStickerItem
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.OptionState
import com.renratro.android.obfuscated.SpaceFillItem
import com.renratro.android.obfuscated.StickerCategoryItem
import com.renratro.android.obfuscated.StickerOption
import com.renratro.android.obfuscated.StickerPackages
import ly.img.android.pesdk.R

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config of the options contained by the sticker menu.
 */
class UiConfigSticker : ImglySettings {

    /**
     * This list contains all [BaseListItem] display within the sticker menu.
     */
    var stickerListsValue: DataSourceIdItemList<BaseListItem> by Value(
        DataSourceIdItemList<BaseListItem>(StickerPackages.createCategories().asList()),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    enum class Event

    /**
     * The list that contains all sticker options to display.
     */
    var optionList: DataSourceArrayList<OptionItem> by Value(
        DataSourceArrayList<OptionItem>().apply {
            // The default entries are added in this order, with the numbers passed to the item
            // constructors exactly as given.
            add(StickerOption(14))
            add(StickerOption(13))
            add(ColorOptionItem(2, 0))
            add(ColorOptionItem(1, 0))
            add(StickerOption(12))
            add(StickerOption(10))
            add(StickerOption(11))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * The list that contains all quick sticker options to display.
     */
    var quickOptionList: DataSourceArrayList<ListItemBase.ListItem> by Value(
        DataSourceArrayList<ListItemBase.ListItem>().apply {
            // The two SpaceFillItem entries split the bar into three groups: add and delete, then
            // flip and bring-to-front, then undo and redo.
            add(OptionItem(0, R.string.pesdk_sticker_button_add, ImageSource.create(R.drawable.imgly_icon_add)))
            add(OptionItem(7, R.string.pesdk_sticker_button_delete, ImageSource.create(R.drawable.imgly_icon_delete)))
            add(SpaceFillItem(1))
            add(OptionItem(
                3,
                R.string.pesdk_sticker_button_flipH,
                ImageSource.create(R.drawable.imgly_icon_horizontal_flip)
            ))
            add(ToggleOption(6,
                R.string.pesdk_sticker_button_bringToFront,
                ImageSource.create(R.drawable.imgly_icon_to_front)
            ))
            add(SpaceFillItem(1))

            add(ToggleOption(9, R.drawable.imgly_icon_undo, false))
            add(ToggleOption(8, R.drawable.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * Hands all given items, in argument order, to the set method of the current category list; a
     * call with no arguments passes an empty list.
     */
    fun setStickerLists(vararg stickerLists: BaseListItem) {
        stickerLists().set(listOf(*stickerLists))
    }

    /**
     * This is the single access point for the category list used by the other methods here, so
     * anything that reads or changes the categories goes through stickerListsValue.
     */
    fun stickerLists(): DataSourceIdItemList<BaseListItem> {
        return stickerListsValue
    }

    /**
     * Looks the id up with findById; addImageSticker uses the nullable result to tell whether a
     * category already exists.
     */
    fun findStickerList(id: String): BaseListItem? {
        return stickerLists().findById(id)
    }


    /**
     * The list that contains all sticker shape color options to display.
     */
    var stickerColorList: DataSourceArrayList<AbstractOptionItem> by Value(
        DataSourceArrayList<AbstractOptionItem>().apply {
            // The pipette entry comes first, followed by fixed colors, each pairing a title string
            // resource with an OptionState value.
            add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
            add(AbstractOptionItem(R.string.pesdk_common_title_transparentColor, OptionState(0x00000000)))
            // Hex literals above Int.MAX_VALUE are Long in Kotlin, so toInt() is needed to fit
            // OptionState; it keeps the low 32 bits, so 0xFFFFFFFF becomes -1, while 0x00000000 on
            // the line above is already an Int.
            add(AbstractOptionItem(R.string.pesdk_common_title_whiteColor, OptionState(0xFFFFFFFF.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_grayColor, OptionState(0xFF7D7D7D.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_blackColor, OptionState(0xFF000000.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_lightBlueColor, OptionState(0xFF66CCFF.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_blueColor, OptionState(0xFF6686FF.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_purpleColor, OptionState(0xFF8666FF.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_orchidColor, OptionState(0xFFBD67E3.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_pinkColor, OptionState(0xFFFF65CB.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_redColor, OptionState(0xFFE75050.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_orangeColor, OptionState(0xFFF28855.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_goldColor, OptionState(0xFFFECC66.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_yellowColor, OptionState(0xFFFFF763.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_oliveColor, OptionState(0xFFCBFF65.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_greenColor, OptionState(0xFF9CEF96.toInt())))
            add(AbstractOptionItem(R.string.pesdk_common_title_aquamarinColor, OptionState(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true
    )

    /**
     * Create a UiConfigSticker object with the values of the given Parcel.
     *
     * @param parcel A parcel with values of other UiConfigSticker
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel) {}

    /**
     * Adds an image sticker to the category with id imgly_sticker_category_personal, creating that
     * category first if findStickerList does not return it. The new category is inserted at index
     * 1, right after the first category, and takes this sticker's thumbnail as its icon. Later
     * calls find the existing category and only append, so its icon stays the first sticker's
     * thumbnail. If an item with that id exists but is not a StickerCategoryItem, the cast throws
     * ClassCastException.
     */
    fun addImageSticker(imageStickerItem: ImageStickerItem) {
        var category = this.findStickerList("imgly_sticker_category_personal") as StickerCategoryItem?
        if (category == null) {
            stickerLists().add(1, StickerCategoryItem(
                "imgly_sticker_category_personal",
                R.string.pesdk_sticker_category_name_custom,
                imageStickerItem.thumbnail
            ))
            // Looks the category up again so that category refers to the item as the list holds it
            // before the sticker is appended to its dataSource.
            category = this.findStickerList("imgly_sticker_category_personal") as StickerCategoryItem?
        }

        category!!.dataSource.add(imageStickerItem)
    }

    companion object {
        /**
         * CREATOR lets Android rebuild instances from a Parcel: createFromParcel passes the Parcel
         * to the secondary constructor, and newArray returns an array of nulls of the requested
         * size.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                return UiConfigSticker(source)
            }

            override fun newArray(size: Int): Array<UiConfigSticker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
