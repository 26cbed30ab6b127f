/*
 * An abstract ShareMedia whose constructor reaches the package-private Parcel constructor and
 * whose media type is fixed to photo. Subclasses add their own fields.
 */
package com.facebook.share.model;

import android.os.Parcel;

/**
 * Photo share media that the copied photo model in com.renratro.android.obfuscated extends: it
 * opens the SDK's package-private Parcel constructor of {@link ShareMedia} and reports the photo
 * media type, as the SDK's own SharePhoto does.
 */
public abstract class ParcelSharePhoto extends ShareMedia {

    /**
     * Reads the common share media fields; the subclass reads its own fields after them.
     */
    protected ParcelSharePhoto(Parcel in) {
        super(in);
    }

    @Override
    public Type getMediaType() {
        // The method is not final, but any subclass that does not override it reports photo.
        return Type.PHOTO;
    }
}
