/*
 * An OptionItem that picks its label and icon from its id and is drawn with the quick option list
 * item layout. A parceled instance is rebuilt through OptionItem's parcel constructor.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A quick option of the text design tool that acts at once, known by its id alone: id 5 opens the
 * text of the selected design for editing, id 2 deletes the selected design.
 */
public class QuickOptionValue extends OptionItem {

    public static final int EDIT = 5;
    public static final int DELETE = 2;

    public static final Parcelable.Creator<QuickOptionValue> CREATOR = new Parcelable.Creator<QuickOptionValue>() {
        @Override
        public QuickOptionValue createFromParcel(Parcel source) {
            return new QuickOptionValue(source);
        }

        @Override
        public QuickOptionValue[] newArray(int size) {
            return new QuickOptionValue[size];
        }
    };

    /**
     * Only EDIT is tested, so every other id, not just DELETE, gets the delete label and icon: id
     * 7 shows as delete.
     */
    public QuickOptionValue(int id) {
        super(id,
                id == EDIT ? R.string.pesdk_textDesign_button_edit : R.string.pesdk_textDesign_button_delete,
                ImageSource.create(id == EDIT ? R.drawable.imgly_icon_edit : R.drawable.imgly_icon_delete));
    }

    public QuickOptionValue(Parcel in) {
        super(in);
    }

    /**
     * The row layout this option is shown with in its list.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_quick_option;
    }
}
