/*
 * Passes each resource through unchanged, and one shared instance serves every type parameter.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/** Performs no transformation. */
public class IdentityTransformation<Z> implements Transformation<Z, Z> {
  public static final IdentityTransformation<?> INSTANCE = new IdentityTransformation<>();

  /**
   * The unchecked cast holds because transcode never depends on Z; it only returns its argument.
   */
  @SuppressWarnings("unchecked")
  public static <Z> Transformation<Z, Z> get() {
    return (Transformation<Z, Z>) INSTANCE;
  }

  @Override
  @Nullable
  public Resource<Z> transcode(@NonNull Resource<Z> resource,
      @NonNull Options decodeOptions) {
    return resource;
  }
}
