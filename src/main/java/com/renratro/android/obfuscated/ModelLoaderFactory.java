/*
 * Extends Glide's ModelLoaderFactory with an empty default teardown, so an implementer only has to
 * supply build.
 */
package com.renratro.android.obfuscated;

/**
 * Glide's model loader factory as the copied loaders in this package implement it. Their factories
 * hold no resources, so tearing one down has nothing to release.
 *
 * @param <T> The type of the model the built loaders take.
 * @param <Y> The type of the data the built loaders return.
 */
public interface ModelLoaderFactory<T, Y> extends com.bumptech.glide.load.model.ModelLoaderFactory<T, Y> {

    @Override
    default void teardown() {
        // Nothing to release.
    }
}
