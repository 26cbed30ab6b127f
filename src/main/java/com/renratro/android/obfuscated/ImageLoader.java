/*
 * Glide RequestManager whose request builders are TypedRequestBuilder instances. The as method
 * builds each TypedRequestBuilder. The asX and load overrides reach it through the base class,
 * which is why their casts succeed. Options passed to setRequestOptions are converted to
 * ImageRequestOptions first. applyRequestOptions merges options into the defaults used by later
 * requests.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageLoader extends RequestManager {
    public ImageLoader(@NonNull Glide glide, @NonNull Lifecycle taskListener2, @NonNull RequestManagerTreeNode fileFilterSource, @NonNull Context context) {
        super(glide, taskListener2, fileFilterSource, context);
    }

    @Override
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Plain RequestOptions are copied onto a new ImageRequestOptions via apply, so the stored
        // options keep the subclass type. An ImageRequestOptions is stored as given.
        if (requestOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
        }
    }

    @CheckResult
    @NonNull
    public TypedRequestBuilder<GifDrawable> asGif() {
        return (TypedRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<Drawable> asDrawable() {
        return (TypedRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> TypedRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request starts here. Building TypedRequestBuilder rather than the base
        // builder is what lets asBitmap, asGif, asDrawable and the load methods cast their
        // results.
        return new TypedRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    public synchronized ImageLoader applyRequestOptions(@NonNull ImageRequestOptions requestOptions) {
        // Merges into the default options rather than replacing them, and returns this loader for
        // chaining.
        super.applyDefaultRequestOptions(requestOptions);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<Bitmap> asBitmap() {
        return (TypedRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<Drawable> load(@Nullable String string) {
        // Delegates to the base load, which builds through asDrawable and therefore through as
        // above.
        return (TypedRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (TypedRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public TypedRequestBuilder<Drawable> load(@Nullable File file) {
        return (TypedRequestBuilder<Drawable>) super.load(file);
    }
}
