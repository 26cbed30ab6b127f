/*
 * A Glide ResourceDecoder that turns the frame a GifDecoder currently yields into a Bitmap
 * resource backed by the given BitmapPool. The requested width, height and options are ignored.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class ResourceBitmapDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    public final BitmapPool pool;

    public ResourceBitmapDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull GifDecoder source, int width, int height, @NonNull Options options) {
        // BitmapResource.obtain returns null when the frame is null.
        return BitmapResource.obtain(source.getNextFrame(), this.pool);
    }

    @Override
    public boolean handles(@NonNull GifDecoder source, @NonNull Options options) {
        // Accepts every GifDecoder and every set of options.
        return true;
    }
}
