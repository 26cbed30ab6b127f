/*
 * Adds no fields; both constructors only pass the id or parcel on to FilterAsset, so only the type
 * of the value marks it as a blur.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * A filter that blurs the whole image; the blur radius follows the image's size.
 */
public class BlurFilterValue extends FilterAsset {

    public BlurFilterValue(@NonNull String id) {
        super(id);
    }

    public BlurFilterValue(@NonNull Parcel in) {
        super(in);
    }
}
