package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Wraps the bitmap the source already holds, so width, height and options have no effect.
 */
public final class ResourceBitmapDecoder implements ResourceDecoder<ImageSource2, Bitmap> {
    public final BitmapPool pool;

    public ResourceBitmapDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull ImageSource2 source, int width, int height, @NonNull DecodeOptions options) {
        return BitmapResources.wrap(source.getBitmap(), this.pool);
    }

    @Override
    public boolean handles(@NonNull ImageSource2 source, @NonNull DecodeOptions options) {
        // Accepts every source.
        return true;
    }
}
