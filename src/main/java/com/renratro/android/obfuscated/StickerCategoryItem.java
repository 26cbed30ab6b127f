/*
 * Extends FolderItem with a DataSourceIdItemList of ImageStickerItem. The constructors fill the
 * list once, getDataSource hands out that same list, and the parcel methods carry it after the
 * FolderItem fields. The string-resource constructor resolves the name through AppContextHolder,
 * then delegates to the string constructor.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * A sticker category of the sticker tool: an entry of its category list, shown by its name and
 * icon, that holds the entries of its stickers, which the tool's grid shows when the category is
 * chosen.
 */
public class StickerCategoryItem extends FolderItem {

    /**
     * Rebuilds through the parcel constructor, so the sticker entries come back together with the
     * folder fields.
     */
    public static final Parcelable.Creator<StickerCategoryItem> CREATOR = new Parcelable.Creator<StickerCategoryItem>() {
        @Override
        public StickerCategoryItem createFromParcel(Parcel source) {
            return new StickerCategoryItem(source);
        }

        @Override
        public StickerCategoryItem[] newArray(int size) {
            return new StickerCategoryItem[size];
        }
    };

    @NonNull
    private final DataSourceIdItemList<ImageStickerItem> items;

    public StickerCategoryItem(@NonNull String id, @Nullable String name, @Nullable ImageSource imageSource,
                               @NonNull ImageStickerItem... items) {
        super(id, name, imageSource);
        this.items = new DataSourceIdItemList<>();
        // Entries are added one by one in argument order; calling with no items gives an empty
        // category.
        for (ImageStickerItem item : items) {
            this.items.add(item);
        }
    }

    /**
     * @param nameRes the string resource of the category's name
     */
    public StickerCategoryItem(@NonNull String id, @StringRes int nameRes, @Nullable ImageSource imageSource,
                               @NonNull ImageStickerItem... items) {
        // The name is looked up once, here, so it stays in the locale that was active at
        // construction.
        this(id, AppContextHolder.getAppResource().getString(nameRes), imageSource, items);
    }

    public StickerCategoryItem(@NonNull Parcel in) {
        // Reads the FolderItem fields first, then the items, mirroring writeToParcel.
        super(in);
        items = new DataSourceIdItemList<>();
        in.readTypedList(items, ImageStickerItem.CREATOR);
    }

    /**
     * @return the entries of the category's stickers; a sticker added here shows in the grid
     */
    @NonNull
    public DataSourceIdItemList<ImageStickerItem> getDataSource() {
        // Returns the list itself, not a copy, so a change made through it is seen by everyone
        // holding this category.
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields; the parcel constructor reads back in the same
        // order.
        dest.writeTypedList(items);
    }
}
