package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Provides un-pooled (i.e. new) bitmaps.
 */
public class SimpleBitmapPool implements BitmapSource {

    @Override
    public void recycle(Bitmap bitmap) {
        // Bitmaps are freed immediately rather than kept for reuse.
        bitmap.recycle();
    }

    @Override
    public void trimMemory(int level) {
        // Do nothing.
    }

    @Override
    public void clearMemory() {
        // Do nothing.
    }

    @NonNull
    @Override
    public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        // Always allocates a new bitmap, because nothing is ever pooled.
        return createBitmap(width, height, config);
    }

    @NonNull
    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
