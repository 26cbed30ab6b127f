package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * Bitmap helpers of the editor.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * @return the decoded drawable resource, or null if it is no bitmap
     */
    @Nullable
    public static Bitmap loadBitmap(Context context, @DrawableRes int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
