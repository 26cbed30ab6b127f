/*
 * Holds the fields shared by editor list entries and writes them to a Parcel and back, so an entry
 * can be passed between components. The key serves both as the IdItem id and as the lookup key
 * into an AssetList, so two entries with the same key resolve to the same asset.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of an editor list that stands for an asset: its name, the id of the asset it stands for
 * (its key), an optional preview image, and whether it is selected.
 */
public abstract class BaseListItem implements IdItem, Parcelable {

    @Nullable
    protected String name;
    @Nullable
    protected String key;
    @Nullable
    protected ImageSource imageSource;
    protected boolean selected;

    public BaseListItem(@Nullable String name, @Nullable String key) {
        this(name, key, null);
    }

    public BaseListItem(@Nullable String name, @Nullable String key, @Nullable ImageSource imageSource) {
        this.name = name;
        this.key = key;
        this.imageSource = imageSource;
    }

    /**
     * Reads in the order writeToParcel writes: name, key, image source, then selected as one byte.
     * A change to one method must be made in the other.
     */
    public BaseListItem(@NonNull Parcel in) {
        this.name = in.readString();
        this.key = in.readString();
        this.imageSource = in.readParcelable(ImageSource.class.getClassLoader());
        // Any non-zero byte reads as selected; writeToParcel only ever writes 1 or 0.
        this.selected = in.readByte() != 0;
    }

    @Override
    public String getId() {
        return key;
    }

    @Nullable
    public String getTitle() {
        return name;
    }

    public boolean hasImageSource() {
        return imageSource != null;
    }

    @Nullable
    public ImageSource getImageSource() {
        return imageSource;
    }

    /**
     * The preview as a bitmap about size pixels wide; null without a preview image.
     */
    @Nullable
    public Bitmap createThumbnail(int size) {
        // The same size is passed for width and height, so createThumbnail(128) asks for a 128 by
        // 128 bitmap.
        return imageSource != null ? imageSource.getBitmap(size, size, true) : null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the asset of the list with this entry's key, or null if the list has none
     */
    @Nullable
    public <T extends ToolOption> T resolveAsset(@NonNull AssetList<T> assets) {
        return assets.get(key);
    }

    @Override
    public boolean isSelectable() {
        // Every entry can be selected unless a subclass overrides this.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
        dest.writeParcelable(imageSource, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
