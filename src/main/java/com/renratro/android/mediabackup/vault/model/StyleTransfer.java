/*
 * Holds a dated set of art styles for a photo collection. The whole object is Serializable, and
 * each Style is also Parcelable so it can travel between Android components. isValid requires an
 * end time that has not yet passed and at least one style, and toString reports that result
 * alongside the fields.
 */
package com.renratro.android.mediabackup.vault.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class StyleTransfer implements Serializable {

    public static final long serialVersionUID = 341701397849313984L;
    public String photoCollectionId;
    public String photoCollectionCode;
    public long validFrom;
    public long validUntil;
    public boolean isNew;
    public List<Style> styles;
    public String title;
    public String fileId;
    public String feedbackId;
    public String descriptionText;


    /**
     * Style is parcelled as four strings; the Parcel constructor must read them in the same order
     * writeToParcel writes them, or the fields get swapped.
     */
    public static class Style implements Serializable, Parcelable {

        public static final long serialVersionUID = 784563185423890L;
        public String stylePhotoUrl;
        public String userStylizedPhotoUrl;
        public String styleName;
        public String artistName;

        public static final Creator<Style> CREATOR = new Creator<Style>() {
            @Override
            public Style createFromParcel(Parcel in) {
                return new Style(in);
            }

            @Override
            public Style[] newArray(int size) {
                return new Style[size];
            }
        };

        public Style(Parcel in) {
            stylePhotoUrl = in.readString();
            userStylizedPhotoUrl = in.readString();
            styleName = in.readString();
            artistName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("styleName: %s artistName: %s stylePhotoUrl: %s userStylizedPhotoUrl: %s",
                    styleName, artistName, stylePhotoUrl, userStylizedPhotoUrl);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(stylePhotoUrl);
            parcel.writeString(userStylizedPhotoUrl);
            parcel.writeString(styleName);
            parcel.writeString(artistName);
        }
    }

    /**
     * Only validUntil is compared with System.currentTimeMillis(); validFrom plays no part. A null
     * or empty styles list makes the set invalid.
     */
    public boolean isValid() {
        return System.currentTimeMillis() <= validUntil && !CollectionUtils.isEmpty(styles);
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("photoCollectionId: %s photoCollectionCode: %s validFrom: %s validUntil: %s isNew: %s title: %s fileId: %s feedbackId: %s descriptionText: %s isValid: %s styles: %s",
                photoCollectionId, photoCollectionCode, validFrom, validUntil, isNew, title, fileId, feedbackId, descriptionText, isValid(), styles);
    }

}
