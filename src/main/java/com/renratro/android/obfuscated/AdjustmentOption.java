/*
 * Describes one entry of the photo editor's adjustment list and lets it travel in a Parcel.
 * OptionItem holds the id, title and icon, and the id alone decides whether the entry drives the
 * slider.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of the adjustment tool's list: its id is the slider mode it selects (3 to 13 and 15,
 * one per colour adjustment), 14 resets all of them.
 */
public class AdjustmentOption extends OptionItem {

    /**
     * Rebuilds entries through the Parcel constructor, so OptionItem's parcel layout is all that
     * is read back.
     */
    public static final Parcelable.Creator<AdjustmentOption> CREATOR = new Parcelable.Creator<AdjustmentOption>() {
        @Override
        public AdjustmentOption createFromParcel(Parcel source) {
            return new AdjustmentOption(source);
        }

        @Override
        public AdjustmentOption[] newArray(int size) {
            return new AdjustmentOption[size];
        }
    };

    public AdjustmentOption(int id, @StringRes int titleRes, @DrawableRes int drawable) {
        super(id, titleRes, ImageSource.create(drawable));
    }

    public AdjustmentOption(Parcel in) {
        super(in);
    }

    /**
     * Every entry but the reset moves a value with the slider.
     */
    @Override
    public boolean isAdjustmentOption() {
        return id != 14;
    }
}
