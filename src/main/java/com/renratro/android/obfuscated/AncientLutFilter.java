/*
 * Supplies LutFilterBase with the imgly_lut_ancient identifier, its lookup image and three fixed
 * dimensions.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class AncientLutFilter extends LutFilterBase {
  public AncientLutFilter() {
    super("imgly_lut_ancient", ImageSource.create(ImageResources.imgly_lut_ancient_5_5_128), 5, 5, 128);
  }
}
