/*
 * Builds the k2 LutFilterBase from its drawable with the values 8, 8 and 512.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class K2LutFilter extends LutFilterBase {
    public K2LutFilter() {
        super("imgly_lut_k2", ImageSource.create(PesdkDrawableIds.imgly_lut_k2), 8, 8, 512);
    }
}
