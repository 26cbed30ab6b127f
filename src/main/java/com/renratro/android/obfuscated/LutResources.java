/*
 * Gathers three drawable ids from the app's R class as constants; the private constructor keeps
 * the class from being instantiated.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Lookup table images of the filters.
 */
public final class LutResources {

    public static final int imgly_lut_blueshadows_5_5_128 = R.drawable.imgly_lut_blueshadows_5_5_128;
    public static final int imgly_lut_keen_5_5_128 = R.drawable.imgly_lut_keen_5_5_128;
    public static final int imgly_lut_texas = R.drawable.imgly_lut_texas;

    private LutResources() {
    }
}
