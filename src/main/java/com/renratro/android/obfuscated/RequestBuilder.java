/*
 * Each setter returns the builder, so region, preview mode and scale factor chain into one
 * expression that ends in build().
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Builds the {@link OperationRequest} an operation sends to the one before it. Builders are
 * pooled: recycle() gives one back.
 */
public interface RequestBuilder extends Poolable {

    @NonNull
    RequestBuilder setRegion(@NonNull MultiRect rect);

    @NonNull
    RequestBuilder setPreviewMode(boolean isPreview);

    @NonNull
    RequestBuilder setScaleFactor(float scale);

    @NonNull
    OperationRequest build();
}
