/*
 * A concrete ImageOptionItem with its own Parcelable creator and overridable hooks: isEnabled,
 * onBind and isAdjustmentOption default to an enabled plain action without a slider, and
 * subclasses override them to show state or drive the slider.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of a tool panel's option list, such as flip or delete; the panel acts on its id.
 */
public class OptionItem extends ImageOptionItem {

    /**
     * Android reads CREATOR from the class written into the parcel, so this one makes unparcelling
     * give back an OptionItem.
     */
    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    public OptionItem(int id, @StringRes int titleRes, @Nullable ImageSource imageSource) {
        super(id, titleRes, imageSource);
    }

    public OptionItem(int id, @Nullable String name, @Nullable ImageSource imageSource) {
        super(id, name, imageSource);
    }

    /**
     * Used by CREATOR; the parent reads the fields back.
     */
    public OptionItem(Parcel in) {
        super(in);
    }

    /**
     * The icon about size pixels wide.
     */
    @Nullable
    public Bitmap getIcon(int size) {
        // Delegates to the inherited createThumbnail with the same size.
        return createThumbnail(size);
    }

    /**
     * The icon in its own size.
     */
    @Nullable
    public Bitmap getIconBitmap() {
        // Null when the item was made without an image source.
        return imageSource != null ? imageSource.getBitmap() : null;
    }

    /**
     * Whether the option can be used now; a disabled option is shown but does nothing.
     */
    public boolean isEnabled() {
        // Always true here, so a plain option is never shown disabled.
        return true;
    }

    /**
     * Called each time the option is bound to its list view, after the title and icon, so that an
     * option can show its own state on the view.
     */
    public void onBind(@NonNull View item) {
    }

    /**
     * Whether the option adjusts a value with the slider rather than acting at once.
     */
    public boolean isAdjustmentOption() {
        return false;
    }
}
