/*
 * Holder for the nested MetadataEntry type; it has no instances itself.
 */
package com.renratro.android.obfuscated;

/**
 * The parts of an image's metadata that ExifData keeps beside its tags.
 */
public final class ImageMetadata {

  /**
   * Private so the class serves only as a namespace.
   */
  private ImageMetadata() {
  }

  /**
   * One entry of that metadata. ExifData only stores and hands back its list of entries
   * (setEntries, getEntries) and reads none of their contents, so an entry has no members here.
   */
  public static class MetadataEntry {
  }
}
