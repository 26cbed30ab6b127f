/*
 * Builds the summer LutFilterBase from its drawable, passing the values 5, 5 and 128.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class SummerLutFilter extends LutFilterBase {
    public SummerLutFilter() {
        super("imgly_lut_summer", ImageSource.create(PesdkDrawableIds.imgly_lut_summer_5_5_128), 5, 5, 128);
    }
}
