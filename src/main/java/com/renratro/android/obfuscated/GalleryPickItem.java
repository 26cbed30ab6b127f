package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The entry of the sticker categories that picks an image from the gallery and adds it as a
 * sticker.
 */
public class GalleryPickItem extends FolderItem {

    public static final Parcelable.Creator<GalleryPickItem> CREATOR = new Parcelable.Creator<GalleryPickItem>() {
        @Override
        public GalleryPickItem createFromParcel(Parcel source) {
            return new GalleryPickItem(source);
        }

        @Override
        public GalleryPickItem[] newArray(int size) {
            return new GalleryPickItem[size];
        }
    };

    public GalleryPickItem(@NonNull String id, @Nullable String name, @Nullable ImageSource imageSource) {
        super(id, name, imageSource);
    }

    public GalleryPickItem(@NonNull Parcel in) {
        super(in);
    }
}
