package com.renratro.android.obfuscated;

/**
 * Wraps a FilterParameters object for the base item adapter, adding nothing of its own.
 */
public class TypedBoxHolder extends BaseItemAdapter<FilterParameters> {

  public TypedBoxHolder(FilterParameters parcelable) {
    super(parcelable);
  }
}
