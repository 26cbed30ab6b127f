/*
 * A CropAspectItem that only changes how it is shown: it keeps its parent's label and parcel
 * format, and points the list at another layout and view holder.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;

/**
 * An entry of the transform tool's list for a mask crop aspect: it is shown as the mask's shape
 * instead of a rectangle.
 */
public class CropMaskItem extends CropAspectItem {

    public static final Parcelable.Creator<CropMaskItem> CREATOR = new Parcelable.Creator<CropMaskItem>() {
        @Override
        public CropMaskItem createFromParcel(Parcel source) {
            return new CropMaskItem(source);
        }

        @Override
        public CropMaskItem[] newArray(int size) {
            return new CropMaskItem[size];
        }
    };

    public CropMaskItem(@NonNull String id, String text) {
        super(id, text);
    }

    public CropMaskItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutId() {
        // Returned together with CropMaskViewHolder below, so the list builds this layout and
        // binds it with that holder.
        return CropLayoutIds.imgly_list_item_crop_mask;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return CropMaskViewHolder.class;
    }
}
