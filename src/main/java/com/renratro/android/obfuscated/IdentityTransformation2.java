/*
 * A Glide transformation that changes nothing: transform returns the same resource at any size and
 * adds nothing to the disk cache key. One shared instance serves every type parameter, and
 * getInstance hands it out through an unchecked cast.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransformation2<T> implements Transformation<T> {
    public static final Transformation<?> INSTANCE = new IdentityTransformation2();

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    @NonNull
    public static <T> IdentityTransformation2<T> getInstance() {
        return (IdentityTransformation2) INSTANCE;
    }

    @Override
    @NonNull
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int width, int height) {
        return resource;
    }
}
