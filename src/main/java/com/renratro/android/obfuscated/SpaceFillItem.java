/*
 * An editor list entry whose only state is its size in pixels. getLayoutRes and getViewHolderClass
 * name the space layout and SpaceFillViewHolder, and isSelectable always returns false. The parcel
 * code writes and reads the size as a single int.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder;

/**
 * An empty entry of an editor list, to keep space free, for example at the ends of a list. It
 * is parcelable, as the lists of a config that the editor hands back with its settings are.
 */
public class SpaceFillItem implements ListItemBase.ListItem, Parcelable {

    public static final Parcelable.Creator<SpaceFillItem> CREATOR = new Parcelable.Creator<SpaceFillItem>() {
        @Override
        public SpaceFillItem createFromParcel(Parcel source) {
            // Reads back the one int that writeToParcel writes; any field added later must be
            // written and read in the same order.
            return new SpaceFillItem(source.readInt());
        }

        @Override
        public SpaceFillItem[] newArray(int size) {
            return new SpaceFillItem[size];
        }
    };

    /**
     * The size in pixels along the list.
     */
    public final int size;

    public SpaceFillItem(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int getLayoutRes() {
        return ImglyLayoutIds.imgly_list_item_space;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return SpaceFillViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size is the whole parcelled state; the CREATOR above reads it back.
        dest.writeInt(size);
    }
}
