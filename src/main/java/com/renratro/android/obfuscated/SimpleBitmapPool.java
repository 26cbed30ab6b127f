/*
 * Glide bitmap pool that keeps nothing. Every get allocates a fresh bitmap and every put recycles
 * the one given, so trimming and clearing have nothing to release.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

/**
 * Provides un-pooled (i.e. new) bitmaps.
 */
public class SimpleBitmapPool extends BitmapPoolAdapter {

    @Override
    public void put(Bitmap bitmap) {
        // Recycling frees the pixels at once, so the caller must not use the bitmap after putting
        // it back.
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
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // A bitmap straight from createBitmap is already cleared, so the dirty variant can share
        // get.
        return get(width, height, config);
    }

    @NonNull
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
