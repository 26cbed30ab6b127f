/*
 * Each factory builds a fresh options object and applies exactly one setting: decode class,
 * downsample strategy or disk cache strategy.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options with static factory methods that each create a new instance with a single option applied.
 */

public class ImageRequestOptions extends RequestOptions {

    @CheckResult
    @NonNull
    public static ImageRequestOptions fromClass(@NonNull Class<?> imageClass) {
        // The downcast holds only because the Glide option method returns the instance it was
        // called on. If it returned some other RequestOptions object, this line would throw
        // ClassCastException; the two factories below rely on the same rule.
        return (ImageRequestOptions) new ImageRequestOptions().decode(imageClass);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions fromImageScale(@NonNull DownsampleStrategy imageScale) {
        return (ImageRequestOptions) new ImageRequestOptions().downsample(imageScale);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions fromOption(@NonNull DiskCacheStrategy pathRequestProcessor) {
        return (ImageRequestOptions) new ImageRequestOptions().diskCacheStrategy(pathRequestProcessor);
    }
}
