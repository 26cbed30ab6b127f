/*
 * An immutable filter asset that carries an id, handed to FilterAsset, and two packed ARGB
 * colours. Marking it as AdjustableFilter lets it take an intensity.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A filter that lays a gradient from color1 to color2 over the image; the filter intensity turns
 * the gradient.
 */
public class GradientFilterValue extends FilterAsset implements FilterAsset.AdjustableFilter {

    /**
     * Packed ARGB ints, the form android.graphics.Color uses. They are exposed both as public
     * finals and through the getters.
     */
    @ColorInt
    public final int color1;
    @ColorInt
    public final int color2;

    public GradientFilterValue(@NonNull String id, @ColorInt int color1, @ColorInt int color2) {
        super(id);
        this.color1 = color1;
        this.color2 = color2;
    }

    @ColorInt
    public int getColor1() {
        return color1;
    }

    @ColorInt
    public int getColor2() {
        return color2;
    }
}
