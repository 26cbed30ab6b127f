package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a loaded resource together with request, size and load state callbacks.
 *
 * @param <R> The type of resource that will be delivered to the target.
 */
public interface ImageTarget<R> extends LifecycleListener {

    void setRequest(@Nullable Request cb);

    @Nullable
    Request getRequest();

    void onLoadCleared(@Nullable Drawable placeholder);

    /**
     * A listener passed here may be withdrawn with removeCallback.
     */
    void getSize(@NonNull SizeReadyCallback cb);

    void removeCallback(@NonNull SizeReadyCallback cb);

    void onLoadStarted(@Nullable Drawable placeholder);

    void onLoadFailed(@Nullable Drawable errorDrawable);

    /**
     * The resource is never null. The transition may be null.
     */
    void onResourceReady(@NonNull R resource, @Nullable Transition<? super R> transition);

}
