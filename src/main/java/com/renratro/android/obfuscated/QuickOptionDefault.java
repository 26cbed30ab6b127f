/*
 * A ToggleOption with a fixed label and icon, where only the id varies. An instance from a Parcel
 * is rebuilt through ToggleOption's own parcel constructor.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.panels.item.ToggleOption;

/**
 * The quick option of the text design tool that turns the inverted drawing of the selected design
 * on and off; it shows whether the design is inverted as its enabled state.
 */
public class QuickOptionDefault extends ToggleOption {

    /**
     * Lets Android rebuild the option, and arrays of it, from a Parcel through the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator<QuickOptionDefault> CREATOR = new Parcelable.Creator<QuickOptionDefault>() {
        @Override
        public QuickOptionDefault createFromParcel(Parcel source) {
            return new QuickOptionDefault(source);
        }

        @Override
        public QuickOptionDefault[] newArray(int size) {
            return new QuickOptionDefault[size];
        }
    };

    /**
     * Every instance gets the same label and icon; the caller supplies only the id.
     */
    public QuickOptionDefault(int id) {
        super(id, R.string.pesdk_textDesign_button_invert, R.drawable.imgly_icon_option_text_design_inverted_enabled, false);
    }

    public QuickOptionDefault(Parcel in) {
        super(in);
    }
}
