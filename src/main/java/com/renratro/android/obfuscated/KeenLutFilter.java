/*
 * Builds a LutFilterBase from a fixed identifier, an image made from a resource, and the values 5,
 * 5 and 128.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class KeenLutFilter extends LutFilterBase {

    public KeenLutFilter() {
        super("imgly_lut_keen", ImageSource.create(LutResources.imgly_lut_keen_5_5_128), 5, 5, 128);
    }
}
