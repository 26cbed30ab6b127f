/*
 * Registers the lookup-table filter under the id "imgly_lut_eighties", handing its image resource
 * and the grid values 5, 5 and 128 to LutFilterBase.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Lookup table filter "imgly_lut_eighties".
 */
public class EightiesLutFilter extends LutFilterBase {

    public EightiesLutFilter() {
        super("imgly_lut_eighties", ImageSource.create(ImageResources.imgly_lut_eighties_5_5_128), 5, 5, 128);
    }
}
