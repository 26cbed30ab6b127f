/*
 * Adds nothing to metadata-extractor's TagDescriptor beyond fixing its type to FilterParameters.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.TagDescriptor;

public class TypedBoxHolder extends TagDescriptor<FilterParameters> {

  public TypedBoxHolder(FilterParameters parcelable) {
    super(parcelable);
  }
}
