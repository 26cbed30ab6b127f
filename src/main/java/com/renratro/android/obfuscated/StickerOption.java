/*
 * Describes one sticker tool option by an integer id. The constructor looks up a label string and
 * an icon drawable for that id and passes both to OptionItem. Ids 10 to 13 count as adjustment
 * options, and parceling is left entirely to the base class.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class StickerOption extends OptionItem {

    /**
     * Both lookups must succeed, so only ids 1 to 7 and 10 to 14 can be constructed. Ids 0, 8 and
     * 9 have labels but make getIconRes throw.
     */
    public StickerOption(int id) {
        super(id, getLabelRes(id), ImageSource.create(getIconRes(id)));
    }

    /**
     * Any id without a case, such as a negative id or one above 14, throws a RuntimeException
     * whose message includes the id.
     */
    public static int getLabelRes(int id) {
        switch (id) {
            case 0:
                return PesdkStrings.pesdk_sticker_button_add;
            case 1:
                return PesdkStrings.pesdk_sticker_button_color;
            case 2:
                return PesdkStrings.pesdk_sticker_button_color;
            // Cases are matched by value, so listing 4 before 3 here and in getIconRes has no
            // effect.
            case 4:
                return PesdkStrings.pesdk_sticker_button_flipV;
            case 3:
                return PesdkStrings.pesdk_sticker_button_flipH;
            case 5:
                return PesdkStrings.pesdk_sticker_button_straighten;
            case 6:
                return PesdkStrings.pesdk_sticker_button_bringToFront;
            case 7:
                return PesdkStrings.pesdk_sticker_button_delete;
            case 8:
                return PesdkStrings.pesdk_common_button_redo;
            case 9:
                return PesdkStrings.pesdk_common_button_undo;
            case 10: // ADJUSTMENTS
                return PesdkStrings.pesdk_sticker_button_contrast;
            case 11:
                return PesdkStrings.pesdk_sticker_button_saturation;
            case 12:
                return PesdkStrings.pesdk_sticker_button_brightness;
            case 13:
                return PesdkStrings.pesdk_sticker_button_opacity;
            case 14:
                return PesdkStrings.pesdk_sticker_button_replace;
            default:
                throw new RuntimeException("Option not supported id:" + id);
        }
    }

    /**
     * Ids 1 and 2 share the color icon. Unknown ids throw without the id in the message.
     */
    public static int getIconRes(int id) {
        switch (id) {
            case 1:
            case 2:
                return PesdkDrawables.imgly_icon_default_color_bg;
            case 4:
                return PesdkDrawables.imgly_icon_option_flip_vertical;
            case 3:
                return PesdkDrawables.imgly_icon_option_flip_horizontal;
            case 5:
                return PesdkDrawables.imgly_icon_straighten;
            case 6:
                return PesdkDrawables.imgly_icon_to_front;
            case 7:
                return PesdkDrawables.imgly_icon_delete;
            case 12:
                return PesdkDrawables.imgly_icon_option_sticker_brightness;
            case 10:
                return PesdkDrawables.imgly_icon_option_sticker_contrast;
            case 11:
                return PesdkDrawables.imgly_icon_option_sticker_saturation;
            case 13:
                return PesdkDrawables.imgly_icon_option_opacity;
            case 14:
                return PesdkDrawables.imgly_icon_replace;
            default:
                throw new RuntimeException("Option not supported");
        }
    }

    @Override
    public boolean isAdjustmentOption() {
        // Contrast, saturation, brightness and opacity (ids 10 to 13) are adjustments; replace
        // (14) is not.
        return (this.id == 12 || this.id == 10 || this.id == 11 || this.id == 13);
    }

    @Override
    public int getLayoutRes() {
        return PesdkLayouts.imgly_list_item_option;
    }

    @Override public boolean isSelectable() {
        return true;
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing beyond what OptionItem writes, and the Parcel constructor reads it back
        // through OptionItem.
        super.writeToParcel(dest, flags);
    }

    public StickerOption(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds options through the Parcel constructor. newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Parcelable.Creator<StickerOption> CREATOR =
            new Parcelable.Creator<StickerOption>() {
                @Override public StickerOption createFromParcel(Parcel source) {
                    return new StickerOption(source);
                }

                @Override public StickerOption[] newArray(int size) {
                    return new StickerOption[size];
                }
            };
}
