/*
 * Stateless helpers: a check that a bitmap can still be drawn, and a full-size decode of a
 * drawable resource.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

/**
 * Bitmap helpers of the editor.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * @return true for a bitmap that is there and not recycled, so it can still be drawn
     */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * @return the drawable resource decoded to a bitmap
     */
    public static Bitmap decodeResource(Context context, @DrawableRes int resId) {
        // Decodes at full size with default options, unlike BitmapFactoryUtils, and gives null
        // when the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
