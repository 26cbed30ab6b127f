/*
 * Wraps an already decoded Bitmap as a Glide resource without any further decoding, so a Bitmap
 * source passes straight through the decode step.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

public final class BitmapDecoder implements ResourceDecoder<Bitmap, Bitmap> {
    @Override
    public boolean handles(@NonNull Bitmap bitmap, @NonNull Options options) {
        // Accepts every Bitmap, whatever the options.
        return true;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull Bitmap bitmap, int width, int height, @NonNull Options options) {
        // The requested width and height are ignored, and the bitmap keeps its own size.
        return new BitmapResource(bitmap);
    }

    public static final class BitmapResource implements Resource<Bitmap> {
        public final Bitmap bitmap;

        @Override
        public void recycle() {
        }

        public BitmapResource(@NonNull Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        @NonNull
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @Override
        @NonNull
        public Bitmap get() {
            return this.bitmap;
        }

        @Override
        public int getSize() {
            // The size comes from Glide's byte count for the bitmap, which is what cache size
            // accounting sees.
            return Util.getBitmapByteSize(this.bitmap);
        }
    }
}
