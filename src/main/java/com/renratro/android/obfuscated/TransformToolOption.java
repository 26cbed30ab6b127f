/*
 * Describes one entry of the transform tool's list: an id that gives it its identity, a string
 * resource for its title and an optional image source for its icon. It answers the list adapter
 * through IdItem and the layout and view holder getters. It travels through a Parcel as id, title
 * and image source, in that order. Two entries are equal when they are of the same class with the
 * same id, whatever their title or icon.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;

/**
 * An entry of the transform tool's list, known by its id: a crop aspect, or an action such as the
 * crop reset, shown with its icon.
 */
public class TransformToolOption implements IdItem, Parcelable {

    public static final Parcelable.Creator<TransformToolOption> CREATOR = new Parcelable.Creator<TransformToolOption>() {
        @Override
        public TransformToolOption createFromParcel(Parcel source) {
            return new TransformToolOption(source);
        }

        @Override
        public TransformToolOption[] newArray(int size) {
            return new TransformToolOption[size];
        }
    };

    @NonNull
    public final String id;
    @StringRes
    public final int titleRes;
    @Nullable
    public final ImageSource imageSource;

    public TransformToolOption(@NonNull String id, @StringRes int titleRes, @Nullable ImageSource imageSource) {
        this.id = id;
        this.titleRes = titleRes;
        this.imageSource = imageSource;
    }

    public TransformToolOption(Parcel in) {
        // Reads in the order writeToParcel writes; changing one side alone misreads every later
        // field.
        this.id = in.readString();
        this.titleRes = in.readInt();
        this.imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Whether the entry opens further options.
     */
    public boolean hasSubOptions() {
        return true;
    }

    /**
     * An entry with an image source shows it as its icon instead of an aspect rectangle.
     */
    public boolean isIconItem() {
        return imageSource != null;
    }

    @Nullable
    public ImageSource getThumbnailSource() {
        return imageSource;
    }

    @Nullable
    public Bitmap getThumbnailBitmap(int size) {
        // Width and height are both size, so a square bitmap is asked for; null without an image
        // source.
        return imageSource != null ? imageSource.getBitmap(size, size, true) : null;
    }

    /**
     * The asset of this entry's id in the given list, if there is one.
     */
    @Nullable
    public <T extends ToolOption> T findAspect(@NonNull AssetList<T> aspectMap) {
        return aspectMap.get(id);
    }

    /**
     * The label of the entry.
     */
    @Nullable
    public String getCropTitle(@NonNull AssetList<CropAspect> cropAspectMap) {
        // A titleRes of 0 means no title and gives null; any other is read from the application's
        // resources.
        return titleRes != 0 ? AppContextHolder.getAppResource().getString(titleRes) : null;
    }

    public int getLayoutId() {
        return CropLayoutIds.imgly_list_item_crop;
    }

    public boolean isCheckable() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return getLayoutId();
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return CropViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        // Follows isCheckable, false here, so a subclass changes both by overriding isCheckable.
        return isCheckable();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // getClass rather than instanceof, so a subclass entry never equals a base entry with the
        // same id, and equals stays symmetric.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return id.equals(((TransformToolOption) other).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(titleRes);
        dest.writeParcelable(imageSource, flags);
    }
}
