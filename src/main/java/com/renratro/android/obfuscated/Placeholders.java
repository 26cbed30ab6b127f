/*
 * Supplies a 1 x 1 ARGB_8888 bitmap, which starts zeroed and so fully transparent. Callers either
 * share BITMAP or get their own copy from create.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * What is drawn in place of an image that could not be loaded: a transparent pixel.
 */
public final class Placeholders {

    /**
     * A shared placeholder, for drawing only.
     */
    public static final Bitmap BITMAP = create();

    private Placeholders() {
    }

    /**
     * @return a new transparent 1 x 1 bitmap
     */
    @NonNull
    public static Bitmap create() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
