/*
 * A color list entry, drawn by ColorViewHolder from the color item layout. Its name comes from a
 * string or a resource, which is resolved and cached on first use. Its color, equality and hash
 * come from its OptionState alone. It travels as a Parcelable, writing and reading the resource,
 * the name and the state in that order.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * An entry of a color list: a name and the {@link OptionState} holding its color.
 */
public class AbstractOptionItem implements ListItemBase.ListItem, Parcelable {

    public static final Parcelable.Creator<AbstractOptionItem> CREATOR = new Parcelable.Creator<AbstractOptionItem>() {
        @Override
        public AbstractOptionItem createFromParcel(Parcel source) {
            return new AbstractOptionItem(source);
        }

        @Override
        public AbstractOptionItem[] newArray(int size) {
            return new AbstractOptionItem[size];
        }
    };

    @StringRes
    public int nameRes;
    @Nullable
    public String name;
    public OptionState optionState;

    /**
     * name stays null here until getTitle resolves the resource.
     */
    public AbstractOptionItem(@StringRes int nameRes, OptionState optionState) {
        this.nameRes = nameRes;
        this.optionState = optionState;
    }

    public AbstractOptionItem(@Nullable String name, OptionState optionState) {
        this.name = name;
        this.optionState = optionState;
    }

    /**
     * The read order must match writeToParcel, so any change to one must be made to the other.
     */
    public AbstractOptionItem(Parcel in) {
        this.nameRes = in.readInt();
        this.name = in.readString();
        this.optionState = in.readParcelable(OptionState.class.getClassLoader());
    }

    /**
     * The name shown for the entry: the given name, or else the string of the name resource.
     */
    @Nullable
    public String getTitle() {
        // The resolved string is kept in name, so the lookup runs only once, and the resolved
        // string is also what gets parcelled. With neither a name nor a resource, null is
        // returned.
        if (name == null && nameRes != 0) {
            name = AppContextHolder.getAppResource().getString(nameRes);
        }
        return name;
    }

    public OptionState getOptionState() {
        return optionState;
    }

    /**
     * A square of the entry's color, size pixels wide.
     */
    public Bitmap createPreviewBitmap(int size) {
        // size must be at least 1, because Bitmap.createBitmap throws IllegalArgumentException for
        // zero or less.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(getOptionState().getColor());
        return bitmap;
    }

    /**
     * A one pixel preview of the color, which a view stretches to its size.
     */
    public Bitmap getThumbnail() {
        return createPreviewBitmap(1);
    }

    /**
     * Whether a click on the entry opens more choices.
     */
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return ImglyLayoutIds.imgly_list_item_color;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        OptionState otherState = ((AbstractOptionItem) other).getOptionState();
        // The name plays no part: two entries with equal states but different names are equal, and
        // hashCode follows the same rule.
        return getOptionState() != null ? getOptionState().equals(otherState) : otherState == null;
    }

    @Override
    public int hashCode() {
        return getOptionState() != null ? getOptionState().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nameRes);
        dest.writeString(name);
        dest.writeParcelable(optionState, flags);
    }
}
