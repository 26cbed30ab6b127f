/*
 * Builds a focus list entry from a mode number alone, picking its title and icon from two parallel
 * tables, and restores it from a Parcel through OptionItem.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of the focus tool's list. Its id is the ordinal of the focus mode it chooses: 0 no
 * focus, 1 radial, 2 mirrored, 3 linear, 4 gaussian.
 */
public class FocusOptionItem extends OptionItem {

    public static final Parcelable.Creator<FocusOptionItem> CREATOR = new Parcelable.Creator<FocusOptionItem>() {
        @Override
        public FocusOptionItem createFromParcel(Parcel source) {
            return new FocusOptionItem(source);
        }

        @Override
        public FocusOptionItem[] newArray(int size) {
            return new FocusOptionItem[size];
        }
    };

    /**
     * TITLES and ICONS are indexed by the same id, so their entries must stay in the same order;
     * id 3, for example, gives the linear title and the linear icon.
     */
    private static final int[] TITLES = {
            PesdkFocusResources.pesdk_focus_title_disabled,
            PesdkFocusResources.pesdk_focus_button_radial,
            PesdkFocusResources.pesdk_focus_button_mirrored,
            PesdkFocusResources.pesdk_focus_button_linear,
            PesdkFocusResources.pesdk_focus_button_gaussian,
    };

    private static final int[] ICONS = {
            DrawableIds4.imgly_icon_option_focus_none,
            DrawableIds4.imgly_icon_option_focus_radial,
            DrawableIds4.imgly_icon_option_focus_mirrored,
            DrawableIds4.imgly_icon_option_focus_linear,
            DrawableIds4.imgly_icon_option_focus_gaussian,
    };

    public FocusOptionItem(int id) {
        // An id outside 0 to 4 makes the array lookup throw ArrayIndexOutOfBoundsException.
        super(id, TITLES[id], ImageSource.create(ICONS[id]));
    }

    public FocusOptionItem(Parcel in) {
        super(in);
    }
}
