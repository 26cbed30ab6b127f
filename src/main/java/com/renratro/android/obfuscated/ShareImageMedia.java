/*
 * Parcelable share photo that adds an image bitmap, image URI, user-generated flag and caption to
 * the fields its parent writes. CREATOR rebuilds instances through the parcel constructor, which
 * must read in exactly the order writeToParcel writes.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.facebook.share.model.ParcelSharePhoto;

public final class ShareImageMedia extends ParcelSharePhoto {
    public static final Parcelable.Creator<ShareImageMedia> CREATOR = new Parcelable.Creator<ShareImageMedia>() {
        @Override
        public ShareImageMedia createFromParcel(Parcel parcel) {
            return new ShareImageMedia(parcel);
        }

        @Override
        public ShareImageMedia[] newArray(int size) {
            return new ShareImageMedia[size];
        }
    };
    public final Bitmap image;
    public final Uri imageUri;
    public final boolean userGenerated;
    public final String caption;

    public ShareImageMedia(Parcel parcel) {
        // Parent fields come first in the parcel, so super must read them before these four
        // fields.
        super(parcel);
        this.image = (Bitmap)parcel.readParcelable(Bitmap.class.getClassLoader());
        this.imageUri = (Uri)parcel.readParcelable(Uri.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.userGenerated = parcel.readByte() != 0;
        this.caption = parcel.readString();
    }

    @Nullable
    public Uri getImageUri() {
        return this.imageUri;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.image, 0);
        parcel.writeParcelable(this.imageUri, 0);
        parcel.writeByte((byte)(this.userGenerated ? 1 : 0));
        parcel.writeString(this.caption);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
