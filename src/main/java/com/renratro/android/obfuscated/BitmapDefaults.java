/*
 * Holds one shared fallback bitmap, made once when the class loads, so decoders have a non-null
 * result for an empty crop.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

/**
 * Shared bitmaps the decoders hand out instead of null.
 */
public final class BitmapDefaults {

    /**
     * A single transparent pixel. Decoders return it when a crop leaves nothing to show, so
     * callers always get a drawable bitmap. It is shared, so it must never be recycled or drawn
     * into.
     */
    public static final Bitmap EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private BitmapDefaults() {
    }
}
