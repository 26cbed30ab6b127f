/*
 * Builds a LutFilterBase from a fixed identifier, an image made from a resource, and the values 8,
 * 8 and 512.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TexasLutFilter extends LutFilterBase {

    public TexasLutFilter() {
        super("imgly_lut_texas", ImageSource.create(LutResources.imgly_lut_texas), 8, 8, 512);
    }
}
