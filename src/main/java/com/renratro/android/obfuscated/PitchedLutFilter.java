/*
 * LUT filter with the id "imgly_lut_pitched" that hands its image resource and the values 5, 5 and
 * 128 unchanged to LutFilterBase.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class PitchedLutFilter extends LutFilterBase {

    public PitchedLutFilter() {
        super("imgly_lut_pitched",
                ImageSource.create(ImageResources.imgly_lut_pitched_5_5_128), 5, 5, 128
        );
    }
}
