package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Listener notified when loading a resource finishes or fails.
 */
public interface ResourceRequestListener<R> extends RequestListener<R> {

    /**
     * Called when a resource has been loaded.
     *
     * @param resource         The loaded resource.
     * @param model            The model we were loading for the resource.
     * @param target           The target we were loading the resource into.
     * @param dataSource       Where the resource was loaded from.
     * @param isFirstResource  True if this is the first resource provided for the request.
     * @return True if the listener handled the result itself.
     */
    boolean onResourceReady(
            R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);

    /**
     * Called when loading the resource failed.
     *
     * @param e                The exception describing the failure, may be null.
     * @param model            The model we were loading for the resource.
     * @param target           The target we were loading the resource into.
     * @param isFirstResource  True if this is the first resource provided for the request.
     * @return True if the listener handled the failure itself.
     */
    boolean onLoadFailed(
            @Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource);
}
