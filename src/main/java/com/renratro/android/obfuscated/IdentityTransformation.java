package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Performs no transformation. */
public class IdentityTransformation<Z> implements Transformation<Z, Z> {
  /**
   * One shared instance works for every type because transform returns its input unchanged.
   */
  public static final IdentityTransformation<?> INSTANCE = new IdentityTransformation<>();

  @SuppressWarnings("unchecked")
  public static <Z> Transformation<Z, Z> get() {
    return (Transformation<Z, Z>) INSTANCE;
  }

  @Override
  @Nullable
  public Resource<Z> transform(@NonNull Resource<Z> resource,
      @NonNull DecodeOptions decodeOptions) {
    return resource;
  }
}
