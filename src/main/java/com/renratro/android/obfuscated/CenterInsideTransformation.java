/*
 * Glide bitmap transformation that delegates to TransformationUtils.centerInside to fit an image
 * inside the requested size. It has no settings, so equality, hash code and disk cache key depend
 * only on the type.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BitmapTransformation {

	public static final byte[] ID_BYTES =
			"com.bumptech.glide.load.resource.bitmap.CenterInside".getBytes(Key.CHARSET);

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
							   int outHeight) {
        return TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
    }

	@Override
	public boolean equals(Object o) {
		// Every instance is interchangeable, because no field affects the output.
		return o instanceof CenterInsideTransformation;
	}

	@Override
	public int hashCode() {
		return -670243078;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// Feeding the same fixed bytes for every instance gives all of them one shared cache key,
		// distinct from other transformations.
		messageDigest.update(ID_BYTES);
	}
}
