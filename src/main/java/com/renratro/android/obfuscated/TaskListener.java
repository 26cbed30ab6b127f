/*
 * A callback interface with one method, handed the application context and the GlideBuilder so an
 * implementation can set options on it.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

/**
 * Implemented by image-loader modules that change the loader's options, such as cache sizes,
 * before the loader is built.
 */
public interface TaskListener {
    void onEvent(@NonNull Context context, @NonNull GlideBuilder builder);
}
