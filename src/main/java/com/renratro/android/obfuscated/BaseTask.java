/*
 * Abstract Glide library module with an empty registerComponents override. Subclasses inherit a
 * no-op registration and override it only when they add their own components to the registry.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

/**
 * Base implementation of {@link ComponentRegistrar} that registers no components.
 */
public abstract class BaseTask extends LibraryGlideModule{
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) { }
}
