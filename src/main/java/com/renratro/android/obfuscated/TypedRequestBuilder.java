/*
 * Subclasses Glide's RequestBuilder without adding behaviour, so a request gets this class's type.
 * The constructor passes every argument straight to Glide's, so options and loading behave exactly
 * as in RequestBuilder.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request builder that {@link ImageLoader} hands out for every resource type. It is Glide's
 * builder under the loader's own type, so the loader's narrowing casts always hold.
 *
 * @param <TranscodeType> The type of resource the request delivers.
 */
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Builds a request for resourceClass on behalf of the given request manager.
     */
    public TypedRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> resourceClass, @NonNull Context context) {
        super(glide, requestManager, resourceClass, context);
    }
}
