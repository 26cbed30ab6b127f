/*
 * Resource ids of the two filter lookup images, as constants; the class holds no state and cannot
 * be instantiated.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Lookup table images of the filters.
 */
public final class PesdkDrawableIds {

    public static final int imgly_lut_k2 = R.drawable.imgly_lut_k2;
    public static final int imgly_lut_summer_5_5_128 = R.drawable.imgly_lut_summer_5_5_128;

    private PesdkDrawableIds() {
    }
}
