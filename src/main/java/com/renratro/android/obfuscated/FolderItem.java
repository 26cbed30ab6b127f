/*
 * A folder entry of a list: BaseListItem holds its name, id and image, and this class only chooses
 * the folder layout and FolderViewHolder to draw it.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;

/**
 * An entry that opens a group of assets, such as a sticker category, shown by its name and icon.
 */
public class FolderItem extends BaseListItem {

    public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel source) {
            return new FolderItem(source);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };

    public FolderItem(@NonNull String id, @Nullable String name, @Nullable ImageSource imageSource) {
        // BaseListItem takes the name before the id, the reverse of this constructor's order, so
        // swapping them here would exchange the two strings without any error.
        super(name, id, imageSource);
    }

    public FolderItem(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutRes() {
        return ImglyLayoutIds.imgly_list_item_folder;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return FolderViewHolder.class;
    }
}
