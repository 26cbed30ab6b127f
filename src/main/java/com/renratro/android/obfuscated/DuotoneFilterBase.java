/*
 * Both colours are fixed at construction and read back through the getters; the id goes to
 * FilterAsset.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A filter that maps the image's brightness onto two colours: dark parts take darkColor, light
 * parts lightColor.
 */
public class DuotoneFilterBase extends FilterAsset implements FilterAsset.AdjustableFilter {

    @ColorInt
    public final int lightColor;
    @ColorInt
    public final int darkColor;

    public DuotoneFilterBase(@NonNull String id, @ColorInt int lightColor, @ColorInt int darkColor) {
        super(id);
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }

    @ColorInt
    public int getLightColor() {
        return lightColor;
    }

    @ColorInt
    public int getDarkColor() {
        return darkColor;
    }
}
