/*
 * Rotates a bitmap by 90 degrees for Glide when its long side lies across the target's long side,
 * and leaves it untouched otherwise. Equality, hash code and disk cache key are all built from the
 * same constant id bytes. Glide therefore treats every instance as one transformation and can
 * share cached results between them.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Turns the bitmap a quarter turn when its orientation does not match the target's, so a
 * landscape picture fills a portrait view and the other way round. Square bitmaps or targets,
 * and targets without a known size, are left as they are.
 */
public class RotationTransformation extends BitmapTransformation {
    /**
     * The id bytes feed the cache key, so any two instances give the same key.
     */
    public static final byte[] idBytes = "com.renratro.android.obfuscated.RotationTransformation".getBytes(Key.CHARSET);

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                            int outWidth, int outHeight) {
        // Glide passes a size of zero or less when the target has none. A square on either side
        // has no orientation to match, so nothing is rotated.
        if (outWidth <= 0 || outHeight <= 0 || outWidth == outHeight
                || toTransform.getWidth() == toTransform.getHeight()) {
            return toTransform;
        }
        boolean landscapeBitmap = toTransform.getWidth() > toTransform.getHeight();
        boolean landscapeTarget = outWidth > outHeight;
        // Example: an 800x600 bitmap for a 300x500 target is landscape against portrait, so it is
        // rotated. For a 500x300 target it is returned as it is.
        if (landscapeBitmap == landscapeTarget) {
            return toTransform;
        }
        // The bitmap is not scaled here; only its width and height swap.
        return TransformationUtils.rotateImage(toTransform, 90);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, matching the constant hash code.
        return o instanceof RotationTransformation;
    }

    /**
     * Hashes the same bytes as the cache key, so equal instances also share a hash code, as equals
     * requires.
     */
    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(idBytes);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }
}
