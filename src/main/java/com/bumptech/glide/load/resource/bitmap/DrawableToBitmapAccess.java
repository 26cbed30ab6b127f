/*
 * A static bridge with one method that forwards to Glide's DrawableToBitmapConverter. It lets code
 * outside Glide's bitmap package turn a drawable into a bitmap resource backed by the given pool.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Opens Glide's package-private DrawableToBitmapConverter to the copied drawable transformation in
 * com.renratro.android.obfuscated. The conversion itself stays Glide's: a BitmapDrawable hands over
 * its bitmap, any other drawable is drawn into a bitmap taken from the pool.
 */
public final class DrawableToBitmapAccess {

    /**
     * The class only holds the static forward, so it is never instantiated.
     */
    private DrawableToBitmapAccess() {
    }

    /**
     * Returns the drawable as a bitmap resource, or null when Glide cannot size or draw it.
     */
    @Nullable
    public static Resource<Bitmap> convert(@NonNull BitmapPool bitmapPool, @NonNull Drawable drawable, int width, int height) {
        // Width and height pass unchanged. Glide draws at this size when the drawable reports no
        // size of its own, and gives null when neither gives a usable size.
        return DrawableToBitmapConverter.convert(bitmapPool, drawable, width, height);
    }
}
