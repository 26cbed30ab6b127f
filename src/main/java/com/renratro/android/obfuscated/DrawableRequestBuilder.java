/*
 * Glide transition options for Drawable loads that install a fade transition factory; each method
 * returns this for chaining.
 */
package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.TransitionOptions;

public final class DrawableRequestBuilder
	extends TransitionOptions<DrawableRequestBuilder, Drawable>
{
	@NonNull
	public DrawableRequestBuilder applyOptions(@NonNull FadeTransitionFactory factory)
	{
		this.transition(factory);
		return this;
	}

	@NonNull
	public DrawableRequestBuilder applyDefaultOptions()
	{
		// The default is a fade factory built from a fresh, unconfigured builder.
		return this.applyOptionsBuilder(new FadeTransitionFactory.Builder());
	}

	@NonNull
	public DrawableRequestBuilder applyOptionsBuilder(@NonNull FadeTransitionFactory.Builder builder)
	{
		return this.applyOptions(builder.build());
	}
}
