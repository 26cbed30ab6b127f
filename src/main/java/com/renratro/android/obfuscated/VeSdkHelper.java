/*
 * Static shortcuts over PesdkUtils for the VESDK product. log passes a tag string, isEnabled
 * checks the license, isFeatureEnabled checks a single feature, and release calls enableFeature.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.Feature;

public class VeSdkHelper
{
	public static void log(@Nullable String msg)
	{
		PesdkUtils.setSdkTag(msg);
	}

	public static boolean isEnabled()
	{
		return PesdkUtils.checkLicense(ly.img.android.IMGLYProduct.VESDK);
	}

	public static boolean isFeatureEnabled(Feature feature)
	{
		return PesdkUtils.checkFeature(ly.img.android.IMGLYProduct.VESDK, feature);
	}

	public static void release()
	{
		PesdkUtils.enableFeature(ly.img.android.IMGLYProduct.VESDK);
	}
}
