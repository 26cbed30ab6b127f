/*
 * A checkable transform-list entry with no sub-options that keeps an optional label and writes it
 * to the Parcel after TransformToolOption's fields. getCropTitle fills a missing label from the
 * matching CropAspect and keeps it for later calls and parcels.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An entry of the transform tool's list that applies the crop aspect of the same id; it is shown
 * as a rectangle of that aspect, labelled with its text or, without one, with its ratio.
 */
public class CropAspectItem extends TransformToolOption {

    public static final Parcelable.Creator<CropAspectItem> CREATOR = new Parcelable.Creator<CropAspectItem>() {
        @Override
        public CropAspectItem createFromParcel(Parcel source) {
            return new CropAspectItem(source);
        }

        @Override
        public CropAspectItem[] newArray(int size) {
            return new CropAspectItem[size];
        }
    };

    @Nullable
    private String text;

    public CropAspectItem(@NonNull String id) {
        super(id, 0, null);
    }

    public CropAspectItem(@NonNull String id, @Nullable String text) {
        super(id, 0, null);
        this.text = text;
    }

    public CropAspectItem(Parcel in) {
        super(in);
        // Read after the superclass fields, matching writeToParcel; a null label written there
        // comes back as null.
        text = in.readString();
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    @Override
    public boolean hasSubOptions() {
        return false;
    }

    @Nullable
    @Override
    public String getCropTitle(@NonNull AssetList<CropAspect> cropAspectMap) {
        // A label set by the constructor or setText is returned unchanged. Otherwise, an aspect of
        // 16 by 9 gives the label "16 : 9", which is stored. For the free crop, or an id not in
        // the list, text stays null and the lookup runs again on the next call.
        if (text == null) {
            CropAspect aspect = findAspect(cropAspectMap);
            if (aspect != null && !aspect.isFreeCrop()) {
                text = aspect.getWidth() + " : " + aspect.getHeight();
            }
        }
        return text;
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }
}
