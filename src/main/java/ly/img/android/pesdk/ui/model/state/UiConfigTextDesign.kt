/*
 * Describes the text-design tool's settings as a parcelable object: the quick-option row, the
 * selectable layouts and the color palette, plus a default layout id and a default text color.
 * Both defaults are resolved on first read when unset. The getters take the first layout's
 * identifier or the first non-pipette color and store it back into the backing value, so later
 * reads return that stored value. CREATOR rebuilds an instance from a Parcel through the same
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.AbstractOptionItem
import com.renratro.android.obfuscated.ColorPipetteItem
import com.renratro.android.obfuscated.OptionState
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.QuickOptionDefault
import com.renratro.android.obfuscated.QuickOptionValue
import com.renratro.android.obfuscated.SpaceFillItem
import com.renratro.android.obfuscated.TextDesignBlocksCondensed
import com.renratro.android.obfuscated.TextDesignBlocksLight
import com.renratro.android.obfuscated.TextDesignCelebrate
import com.renratro.android.obfuscated.TextDesignEqualWidthFat
import com.renratro.android.obfuscated.TextDesignItem
import com.renratro.android.obfuscated.TextDesignMaskedSpeechBubble
import com.renratro.android.obfuscated.TextDesignMaskedSpeechBubbleComic
import com.renratro.android.obfuscated.TextDesignMultiline
import com.renratro.android.obfuscated.TextDesignWatercolor

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

import java.util.ArrayList

/**
 * Built with no Parcel for a fresh default configuration, or with a Parcel when CREATOR restores
 * it.
 */
class UiConfigTextDesign
/**
 * @param in Used by the android parcel implementation
 */
constructor(`in`: Parcel? = null) : ImglySettings(`in`) {

    // Entries show in the order added, with SpaceFillItem entries between the groups. The toggles
    // created with 3 and 4 are given false as their third argument.
    var quickOptionList by Value(DataSourceArrayList<ListItemBase.ListItem>().apply {
        this.add(QuickOptionValue(5))
        this.add(QuickOptionValue(2))
        this.add(SpaceFillItem(1))
        this.add(QuickOptionDefault(0))
        this.add(ToggleOption(1, R.string.pesdk_textDesign_button_bringToFront, R.drawable.imgly_icon_to_front))
        this.add(SpaceFillItem(1))
        this.add(ToggleOption(3, R.drawable.imgly_icon_undo, false))
        this.add(ToggleOption(4, R.drawable.imgly_icon_redo, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    // The first entry decides defaultLayoutId whenever defaultLayoutIdValue is unset, so
    // reordering this list changes the default design. The particles entry uses defaultIdentifier2
    // rather than defaultIdentifier.
    val textDesignList by Value(DataSourceIdItemList<TextDesignItem>().apply {
        this.add(TextDesignItem(TextDesignBlocks.defaultIdentifier, R.string.pesdk_textDesign_asset_blocks, ImageSource.create(R.drawable.imgly_icon_text_design_blocks)))
        this.add(TextDesignItem(TextDesignRotated.defaultIdentifier, R.string.pesdk_textDesign_asset_rotated, ImageSource.create(R.drawable.imgly_icon_text_design_rotated)))
        this.add(TextDesignItem(TextDesignBlocksLight.defaultIdentifier, R.string.pesdk_textDesign_asset_blocksLight, ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light)))
        this.add(TextDesignItem(TextDesignEqualWidth.defaultIdentifier, R.string.pesdk_textDesign_asset_equalWidth, ImageSource.create(R.drawable.imgly_icon_text_design_equal_width)))
        this.add(TextDesignItem(TextDesignMasked.defaultIdentifier, R.string.pesdk_textDesign_asset_masked, ImageSource.create(R.drawable.imgly_icon_text_design_masked)))
        this.add(TextDesignItem(TextDesignCelebrate.defaultIdentifier, R.string.pesdk_textDesign_asset_celebrate, ImageSource.create(R.drawable.imgly_icon_text_design_celebrate)))
        this.add(TextDesignItem(TextDesignSunshine.defaultIdentifier, R.string.pesdk_textDesign_asset_sunshine, ImageSource.create(R.drawable.imgly_icon_text_design_sunshine)))
        this.add(TextDesignItem(TextDesignMaskedBadge.defaultIdentifier, R.string.pesdk_textDesign_asset_maskedBadge, ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge)))
        this.add(TextDesignItem(TextDesignBlocksCondensed.defaultIdentifier, R.string.pesdk_textDesign_asset_blocksCondensed, ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed)))
        this.add(TextDesignItem(TextDesignCelebrateSimple.defaultIdentifier, R.string.pesdk_textDesign_asset_celebrateSimple, ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple)))
        this.add(TextDesignItem(TextDesignEqualWidthFat.defaultIdentifier, R.string.pesdk_textDesign_asset_equalWidthFat, ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat)))
        this.add(TextDesignItem(TextDesignWatercolor.defaultIdentifier, R.string.pesdk_textDesign_asset_watercolor, ImageSource.create(R.drawable.imgly_icon_text_design_watercolor)))
        this.add(TextDesignItem(TextDesignParticles.defaultIdentifier2, R.string.pesdk_textDesign_asset_particles, ImageSource.create(R.drawable.imgly_icon_text_design_particles)))
        this.add(TextDesignItem(TextDesignMaskedSpeechBubble.defaultIdentifier, R.string.pesdk_textDesign_asset_maskedSpeechBubble, ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble)))
        this.add(TextDesignItem(TextDesignMaskedSpeechBubbleComic.defaultIdentifier, R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic, ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic)))
        this.add(TextDesignItem(TextDesignMultiline.defaultIdentifier, R.string.pesdk_textDesign_asset_multiline, ImageSource.create(R.drawable.imgly_icon_text_design_multiline)))
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true)

    // The first entry that is not a ColorPipetteItem becomes defaultTextColor when none is set.
    // With this list that is the white entry, so the default resolves to Color.WHITE.
    val colorListValue by Value(DataSourceArrayList<AbstractOptionItem>().apply {
        this.add(AbstractOptionItem(R.string.pesdk_common_title_whiteColor, OptionState(Color.WHITE)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_grayColor, OptionState(-0x828283)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_blackColor, OptionState(Color.BLACK)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_lightBlueColor, OptionState(-0x993301)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_blueColor, OptionState(-0x997901)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_purpleColor, OptionState(-0x799901)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_orchidColor, OptionState(-0x42981d)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_pinkColor, OptionState(-0x9a35)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_redColor, OptionState(-0x18afb0)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_orangeColor, OptionState(-0xd77ab)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_goldColor, OptionState(-0x1339a)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_yellowColor, OptionState(-0x89d)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_oliveColor, OptionState(-0x34009b)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_greenColor, OptionState(-0x63106a)))
        this.add(AbstractOptionItem(R.string.pesdk_common_title_aquamarinColor, OptionState(-0xab0016)))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    // Returns the same list object as colorListValue, not a copy, so edits made through it also
    // change where defaultTextColor is looked up.
    val colorItems: ArrayList<AbstractOptionItem>
        get() = colorListValue

    // Null means not set yet; the defaultTextColor getter fills it on its first read.
    var defaultTextColorValue: Int? by Value(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    // Null means not set yet; the defaultLayoutId getter fills it on its first read.
    var defaultLayoutIdValue: String? by Value(null, String::class.java, RevertStrategy.PRIMITIVE, true)

    // Returns the set id, or else the identifier of the first textDesignList entry.
    val defaultLayoutId: String
        get() {
            var id = defaultLayoutIdValue
            if (id == null) {
                // With no id set and an empty list there is nothing to fall back to, so the getter
                // throws a RuntimeException. Setting defaultLayoutIdValue avoids this.
                if (textDesignList.size <= 0) {
                    throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultLayoutId((String id)")
                }
                // Assumes the first list element is non-null; a null element throws here.
                id = textDesignList[0]!!.identifier
                // Stores the id so the default stays fixed even if textDesignList is reordered or
                // cleared later.
                defaultLayoutIdValue = id
            }
            return id
        }

    // Returns the set color, or else the color of the first palette entry that is not a
    // ColorPipetteItem.
    val defaultTextColor: Int
        get() {
            var color = defaultTextColorValue
            if (color == null) {
                // With no color set and an empty palette there is nothing to pick, so the getter
                // throws.
                if (colorListValue.size <= 0) {
                    throw RuntimeException("The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
                }

                // Skip pipette entries and take the first real color item
                var item: AbstractOptionItem? = null
                // The loop stops at the first non-pipette item; for example, [pipette, white]
                // yields white. If every entry is a ColorPipetteItem, item ends as the last entry
                // and that entry's color is used.
                for (nextItem in colorListValue) {
                    item = nextItem
                    if (item is ColorPipetteItem) {
                        continue
                    }
                    break
                }
                // item is non-null here because the palette has at least one entry.
                color = item!!.optionState.color
                // Stores the color so later reads skip the search.
                defaultTextColorValue = color
            }

            // color is non-null on both paths: it was either already set or assigned just above.
            return color!!
        }

    // These settings are never reverted
    override fun hasChanges(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTextDesign> {
            // Restores the state through the Parcel constructor.
            override fun createFromParcel(source: Parcel): UiConfigTextDesign {
                return UiConfigTextDesign(source)
            }

            // Creates an empty array of the requested size for the Parcelable framework.
            override fun newArray(size: Int): Array<UiConfigTextDesign?> = arrayOfNulls(size)
        }
    }

}
