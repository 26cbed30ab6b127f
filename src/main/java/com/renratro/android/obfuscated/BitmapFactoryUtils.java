/*
 * Reads only the pixel size of the resource first. It then picks the largest power-of-two sample
 * that keeps the decode at or above the target size, and scales the decoded bitmap to the exact
 * size.
 */
package com.renratro.android.obfuscated;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Decodes bitmaps at the size they are drawn at.
 */
public final class BitmapFactoryUtils {

    private BitmapFactoryUtils() {
    }

    /**
     * Decodes a drawable resource scaled to the given size. It is sampled down while decoding as
     * long as it stays at least that big, then scaled to the exact size.
     *
     * @return the bitmap, null if the resource is no bitmap
     */
    @Nullable
    public static Bitmap decodeResource(@NonNull Resources resources, @DrawableRes int resId, int width, int height) {
        int[] size = ImageHeaders.readResourceSize(resources, resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 4000 x 3000 resource asked for at 1000 x 750 accepts 2 (2000 x 1500) and 4
        // (1000 x 750), then stops at 8 (500 x 375 is too small), so it decodes at sample 4.
        while (size[0] / (options.inSampleSize * 2) >= width && size[1] / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeResource(resources, resId, options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // Only the intermediate bitmap is recycled; when scaling hands back the same bitmap, that
        // bitmap is the result and must stay alive.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
