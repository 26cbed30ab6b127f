package com.renratro.android.obfuscated;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

/**
 * Request options with static factory methods that each create a new instance with a single option applied.
 */

public class ImageRequestOptions extends RequestOptionsBuilder<ImageRequestOptions> {

    @CheckResult
    @NonNull
    public static ImageRequestOptions fromClass(@NonNull Class<?> imageClass) {
        // Each factory returns a new instance, so callers must use the returned value.
        return new ImageRequestOptions().applyClass(imageClass);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions fromImageScale(@NonNull ImageScale imageScale) {
        return new ImageRequestOptions().applyImageScale(imageScale);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions fromOption(@NonNull RequestOption pathRequestProcessor) {
        return new ImageRequestOptions().applyOption(pathRequestProcessor);
    }
}
