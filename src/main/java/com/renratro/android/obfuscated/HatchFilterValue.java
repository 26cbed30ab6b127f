/*
 * A FilterAsset carrying only its id. Unlike GradientFilterValue, it does not implement
 * AdjustableFilter.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * A filter that draws the image as pencil cross-hatching; the line spacing follows the image
 * size, so it has no values of its own.
 */
public class HatchFilterValue extends FilterAsset {

    public HatchFilterValue(@NonNull String id) {
        super(id);
    }
}
