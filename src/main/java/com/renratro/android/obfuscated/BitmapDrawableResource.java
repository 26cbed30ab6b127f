/*
 * Adapts a Glide Resource<Bitmap> into a Resource<BitmapDrawable>. Size, recycling and
 * initialization are delegated to the wrapped bitmap resource, while each get() builds a new
 * BitmapDrawable from the resources and that bitmap.
 */
package com.renratro.android.obfuscated;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public final class BitmapDrawableResource implements Resource<BitmapDrawable>, Initializable
{
	public final Resources resources;
	public final Resource<Bitmap> bitmapResource;

	/**
	 * Returns null instead of throwing when there is no bitmap resource, so a missing decode
	 * result passes straight through.
	 */
	@Nullable
	public static Resource<BitmapDrawable> obtain(@NonNull Resources resources, @Nullable Resource<Bitmap> bitmapResource)
	{
		if (bitmapResource == null)
		{
			return null;
		}
		return new BitmapDrawableResource(resources, bitmapResource);
	}

	public BitmapDrawableResource(@NonNull Resources resources, @NonNull Resource<Bitmap> bitmapResource)
	{
		this.resources = (Resources) Preconditions.checkNotNull(resources);
		this.bitmapResource = (Resource) Preconditions.checkNotNull(bitmapResource);
	}

	@NonNull
	@Override
	public Class<BitmapDrawable> getResourceClass()
	{
		return BitmapDrawable.class;
	}

	@NonNull
	@Override
	public BitmapDrawable get()
	{
		// Creates a fresh drawable on each call. The bitmap is owned by bitmapResource and is
		// shared by every drawable returned.
		return new BitmapDrawable(resources, bitmapResource.get());
	}

	@Override
	public int getSize()
	{
		return bitmapResource.getSize();
	}

	@Override
	public void recycle()
	{
		bitmapResource.recycle();
	}

	@Override
	public void initialize()
	{
		// Forwards only when the wrapped resource supports initialization; otherwise this does
		// nothing.
		if (bitmapResource instanceof Initializable)
		{
			((Initializable) bitmapResource).initialize();
		}
	}
}
