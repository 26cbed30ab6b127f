/*
 * LUT filter with the id "imgly_lut_elder" that passes its image resource and the values 5, 5 and
 * 128 unchanged to LutFilterBase.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ElderLutFilter extends LutFilterBase {

    public ElderLutFilter() {
        super("imgly_lut_elder",
                ImageSource.create(ImageResources.imgly_lut_elder_5_5_128), 5, 5, 128
        );
    }
}
