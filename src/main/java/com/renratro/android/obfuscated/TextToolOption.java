/*
 * Defines the options of the text tool as parcelable OptionItem entries. The integer passed in
 * selects both a button label and an icon through two static lookups. The CREATOR rebuilds items
 * from a Parcel through the parent's Parcel constructor.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TextToolOption
        extends OptionItem {
    public static final Parcelable.Creator<TextToolOption> CREATOR = new Parcelable.Creator<TextToolOption>() {
        @Override
        public TextToolOption createFromParcel(Parcel parcel) {
            return new TextToolOption(parcel);
        }

        @Override
        public TextToolOption[] newArray(int n) {
            return new TextToolOption[n];
        }
    };

    /**
     * The same id picks both the label and the icon. An id outside 0 to 12 throws from
     * getButtonLabelRes before the item is built.
     */
    public TextToolOption(int n) {
        super(n, TextToolOption.getButtonLabelRes(n), ImageSource.create(TextToolOption.getIconRes(n)));
    }

    public TextToolOption(Parcel parcel) {
        super(parcel);
    }

    /**
     * Ids 0 to 11 map to their own labels. 12 falls out of the switch to the redo label, and any
     * other value throws a RuntimeException.
     */
    public static int getButtonLabelRes(int n) {
        switch (n) {
            default: {
                throw new RuntimeException();
            }
            case 0: {
                return Strings.pesdk_text_button_add;
            }
            case 1: {
                return Strings.pesdk_text_button_edit;
            }
            case 2: {
                return Strings.pesdk_text_button_font;
            }
            case 3: {
                return Strings.pesdk_text_button_color;
            }
            case 4: {
                return Strings.pesdk_text_button_backgroundColor;
            }
            case 5: {
                return Strings.pesdk_text_button_alignment;
            }
            case 6: {
                return Strings.pesdk_text_button_flipH;
            }
            case 7: {
                return Strings.pesdk_text_button_flipV;
            }
            case 8: {
                return Strings.pesdk_text_button_bringToFront;
            }
            case 9: {
                return Strings.pesdk_text_button_delete;
            }
            case 10: {
                return Strings.pesdk_text_button_straighten;
            }
            case 11: {
                return Strings.pesdk_common_button_undo;
            }
            case 12: 
        }
        return Strings.pesdk_common_button_redo;
    }

    /**
     * Only ids 2 and 6 to 9 have icons. 9 falls through to the delete icon, and every other id
     * gets 0.
     */
    public static int getIconRes(int n) {
        if (n != 2) {
            switch (n) {
                default: {
                    return 0;
                }
                case 6: {
                    return Drawables.imgly_icon_option_flip_horizontal;
                }
                case 7: {
                    return Drawables.imgly_icon_option_flip_vertical;
                }
                case 8: {
                    return Drawables.imgly_icon_option_bring_to_front;
                }
                case 9:
            }
            return Drawables.imgly_icon_delete;
        }
        return Drawables.imgly_icon_font;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Bitmap getIcon(int n) {
        return this.getIconBitmap();
    }

    @Override
    public int getLayoutRes() {
        return Layouts.imgly_list_item_option;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Reports the options as not selectable, while isEnabled reports them as enabled.
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        // Writes only what the parent writes, which matches the Parcel constructor, since that
        // constructor also only calls the parent.
        super.writeToParcel(parcel, n);
    }
}
