/*
 * Registers a lookup-table filter under the id "imgly_lut_ad1920", built from the bundled table
 * image and the numbers 5, 5 and 128 that LutFilterBase takes with it.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class Lut1920Filter extends LutFilterBase
{
	public Lut1920Filter()
	{
		super("imgly_lut_ad1920", ImageSource.create(ImageResources.imgly_lut_ad1920_5_5_128), 5, 5, 128);
	}
}
