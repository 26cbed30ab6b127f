/*
 * Sticker list entry built from an ImageStickerAsset, keeping the asset id and using the sticker
 * image as its icon; storing and parceling those fields is left to BaseListItem.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.ui.viewholder.StickerViewHolder;

/**
 * An entry of a sticker category: it stands for the sticker asset with its id, shown by the
 * sticker's image.
 */
public class ImageStickerItem extends BaseListItem {

    /**
     * Each Parcelable class needs its own CREATOR so that unparceling yields an ImageStickerItem
     * and not the base type.
     */
    public static final Parcelable.Creator<ImageStickerItem> CREATOR = new Parcelable.Creator<ImageStickerItem>() {
        @Override
        public ImageStickerItem createFromParcel(Parcel source) {
            return new ImageStickerItem(source);
        }

        @Override
        public ImageStickerItem[] newArray(int size) {
            return new ImageStickerItem[size];
        }
    };

    public ImageStickerItem(@NonNull String id, @Nullable String name, @Nullable ImageSource imageSource) {
        // BaseListItem takes the name before the id, the reverse of this constructor's order.
        super(name, id, imageSource);
    }

    public ImageStickerItem(@NonNull Parcel in) {
        super(in);
    }

    /**
     * @return an entry for the sticker, shown by the sticker's own image
     */
    @NonNull
    public static ImageStickerItem create(@NonNull ImageStickerAsset asset) {
        // No name is passed; the asset's sticker source becomes the entry's image.
        return new ImageStickerItem(asset.getId(), null, asset.getStickerSource());
    }

    /**
     * @return the image that shows the sticker, as the icon of its category too
     */
    @Nullable
    public ImageSource getThumbnail() {
        return imageSource;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_sticker;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return StickerViewHolder.class;
    }
}
