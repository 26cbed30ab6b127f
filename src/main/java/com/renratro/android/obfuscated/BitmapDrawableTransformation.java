/*
 * Applies a Glide Bitmap transformation to Drawable resources. transform draws the drawable into a
 * pooled Bitmap, runs the wrapped transformation on it, and wraps any new bitmap as a drawable
 * resource again. equals, hashCode and updateDiskCacheKey all delegate to the wrapped
 * transformation, so two wrappers around equal transformations match each other and share cache
 * keys whatever their requireBitmap setting.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.DrawableToBitmapAccess;

import java.security.MessageDigest;

/**
 * An {@link Transformation2} that wraps a
 * {@link Transformation2 Transformation2<Bitmap>} internally.
 */
public class BitmapDrawableTransformation implements Transformation<Drawable> {

  public final Transformation<Bitmap> bitmapTransformation;
  public final boolean requireBitmap;

  public BitmapDrawableTransformation(Transformation<Bitmap> bitmapTransformation,
      boolean requireBitmap) {
    this.bitmapTransformation = bitmapTransformation;
    this.requireBitmap = requireBitmap;
  }

  /**
   * Returns the input resource unchanged in two cases: when the drawable cannot be converted and
   * requireBitmap is false, and when the wrapped transformation hands back the same bitmap
   * resource. When conversion fails and requireBitmap is true, it throws instead.
   */
  @NonNull
  @Override
  public Resource<Drawable> transform(@NonNull Context context,
      @NonNull Resource<Drawable> resource, int outWidth, int outHeight) {
    BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
    Drawable drawable = resource.get();
    Resource<Bitmap> bitmapResource =
        DrawableToBitmapAccess.convert(bitmapPool, drawable, outWidth, outHeight);
    if (bitmapResource != null) {
      Resource<Bitmap> result = bitmapTransformation.transform(context, bitmapResource, outWidth, outHeight);
      // When the wrapped transformation returns its input, the bitmap drawn only for this call is
      // recycled, and the original drawable resource is returned unchanged.
      if (!result.equals(bitmapResource)) {
        return toDrawableResource(context, result);
      } else {
        result.recycle();
        return resource;
      }
    } else if (requireBitmap) {
      throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
    }
    return resource;
  }

  public final Resource<Drawable> toDrawableResource(Context context, Resource<Bitmap> resource) {
    // noinspection unchecked
    return (Resource<Drawable>) (Resource) BitmapDrawableResource.obtain(context.getResources(), resource);
  }

  /**
   * Generic types are erased at run time, so this returns the same object under the narrower type
   * that APIs expecting a Transformation<BitmapDrawable> accept.
   */
  @SuppressWarnings("unchecked")
  public Transformation<BitmapDrawable> asBitmapDrawableTransformation() {
    return (Transformation<BitmapDrawable>) (Transformation<?>) this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof BitmapDrawableTransformation) {
      BitmapDrawableTransformation other = (BitmapDrawableTransformation) o;
      return bitmapTransformation.equals(other.bitmapTransformation);
    }
    return false;
  }

  /**
   * Matches equals, which compares only the wrapped transformation.
   */
  @Override
  public int hashCode() {
    return bitmapTransformation.hashCode();
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    bitmapTransformation.updateDiskCacheKey(messageDigest);
  }
}
