/*
 * Collects the filter lookup table drawable ids so editor filter code can refer to them without
 * the R class.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Lookup table images of the filters, named with their tile layout (5_5_128: 5 by 5 tiles in 128
 * pixels).
 */
public final class ImageResources {

    public static final int imgly_lut_ancient_5_5_128 = R.drawable.imgly_lut_ancient_5_5_128;
    public static final int imgly_lut_eighties_5_5_128 = R.drawable.imgly_lut_eighties_5_5_128;
    public static final int imgly_lut_elder_5_5_128 = R.drawable.imgly_lut_elder_5_5_128;
    public static final int imgly_lut_pale_5_5_128 = R.drawable.imgly_lut_pale_5_5_128;
    public static final int imgly_lut_pitched_5_5_128 = R.drawable.imgly_lut_pitched_5_5_128;
    public static final int imgly_lut_ad1920_5_5_128 = R.drawable.imgly_lut_ad1920_5_5_128;

    /**
     * Holds only constants, so no instance is ever made.
     */
    private ImageResources() {
    }
}
