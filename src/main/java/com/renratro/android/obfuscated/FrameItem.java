/*
 * A frame entry of a list, holding its id, name and preview image through BaseListItem; this class
 * picks the frame row layout and FrameViewHolder.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

/**
 * An entry of the frame list: it stands for the frame asset with its id, shown by its preview.
 */
public class FrameItem extends BaseListItem {

    public static final Parcelable.Creator<FrameItem> CREATOR = new Parcelable.Creator<FrameItem>() {
        @Override
        public FrameItem createFromParcel(Parcel source) {
            return new FrameItem(source);
        }

        @Override
        public FrameItem[] newArray(int size) {
            return new FrameItem[size];
        }
    };

    public FrameItem(@NonNull String id, @Nullable String name, @Nullable ImageSource imageSource) {
        // BaseListItem takes the name before the id.
        super(name, id, imageSource);
    }

    public FrameItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource imageSource) {
        // The title is resolved once, here, so it stays in the language current at construction;
        // an id the resources lack makes getString throw Resources.NotFoundException.
        this(id, AppContextHolder.getAppResource().getString(titleResId), imageSource);
    }

    public FrameItem(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_frame;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return FrameViewHolder.class;
    }
}
