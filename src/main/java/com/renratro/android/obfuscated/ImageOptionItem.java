/*
 * List entry for the editor's option panels, made either with a string resource or with a ready
 * name, and carried across Parcel boundaries together with its icon. Identity rests on id alone:
 * equals and hashCode ignore title and icon, so two entries with the same id count as the same
 * option in lists and sets.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * An option entry of an editor list: a numeric id the panel acts on, a title and an icon.
 */
public class ImageOptionItem implements ListItemBase.ListItem, Parcelable {

    public static final Parcelable.Creator<ImageOptionItem> CREATOR = new Parcelable.Creator<ImageOptionItem>() {
        @Override
        public ImageOptionItem createFromParcel(Parcel source) {
            return new ImageOptionItem(source);
        }

        @Override
        public ImageOptionItem[] newArray(int size) {
            return new ImageOptionItem[size];
        }
    };

    public int id;
    @StringRes
    public int titleRes;
    @Nullable
    public String name;
    @Nullable
    public ImageSource imageSource;

    public ImageOptionItem(int id, @StringRes int titleRes, @Nullable ImageSource imageSource) {
        this.id = id;
        this.titleRes = titleRes;
        this.imageSource = imageSource;
    }

    public ImageOptionItem(int id, @Nullable String name, @Nullable ImageSource imageSource) {
        this.id = id;
        this.name = name;
        this.imageSource = imageSource;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, titleRes, name, imageSource),
     * so the two methods must change together.
     */
    public ImageOptionItem(Parcel in) {
        this.id = in.readInt();
        this.titleRes = in.readInt();
        this.name = in.readString();
        this.imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    /**
     * The title shown for the entry: the given name, or else the string of the title resource.
     */
    @Nullable
    public String getTitle() {
        // The resolved string is stored in name, so the lookup runs once and later writes to a
        // Parcel carry the text too; with no name and titleRes 0 the result is null.
        if (name == null && titleRes != 0) {
            name = AppContextHolder.getAppResource().getString(titleRes);
        }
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
     * The icon as a bitmap about size pixels wide, for entries shown from a bitmap.
     */
    @Nullable
    public Bitmap createThumbnail(int size) {
        // Null when the entry has no icon, so callers check hasImageSource or the result.
        return imageSource != null ? imageSource.getBitmap(size, size, true) : null;
    }

    @Override
    public int getLayoutRes() {
        return ImglyLayoutIds.imgly_list_item_option;
    }

    @NonNull
    @Override
    public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // getClass rather than instanceof, so a subclass entry never equals a base entry with the
        // same id.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return id == ((ImageOptionItem) other).id;
    }

    @Override
    public int hashCode() {
        // Matches equals: an entry with id 7 hashes to 7.
        return id;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(titleRes);
        dest.writeString(name);
        dest.writeParcelable(imageSource, flags);
    }
}
