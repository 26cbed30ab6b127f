/*
 * Maps tag ids to ExifTags for one directory. It uses a TreeMap, so iteration and getTags run in
 * ascending tag-id order. Short keys sort as signed values, so an id of 0x9000 comes before
 * 0x0100. Two directories are equal only when they have the same index and equal tag maps.
 */
package com.renratro.android.obfuscated;

import java.util.Map;
import java.util.TreeMap;

/**
 * The tags of one EXIF directory of ExifData, filed by tag id; a tag added under an id that is
 * already taken replaces the tag there.
 */
public class ExifDirectory {
  public final int index;
  public final Map<Short, ExifTag> tags = new TreeMap<>();

  public ExifDirectory(int index) {
    this.index = index;
  }

  public int getIndex() {
    return this.index;
  }

  public ExifTag getTag(short tagId) {
    return this.tags.get(tagId);
  }

  /**
   * @return the tag that was filed under the same id before, or null
   */
  public ExifTag addTag(ExifTag tag) {
    return this.tags.put(tag.getTagId(), tag);
  }

  public void removeTag(short tagId) {
    this.tags.remove(tagId);
  }

  /**
   * @return the tags in tag-id order, or null when the directory holds none
   */
  public ExifTag[] getTags() {
    return this.tags.isEmpty() ? null : this.tags.values().toArray(new ExifTag[0]);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ExifDirectory)) {
      return false;
    } else {
      ExifDirectory otherDirectory = (ExifDirectory) other;
      return otherDirectory.index == this.index && otherDirectory.tags.equals(this.tags);
    }
  }

  @Override
  public int hashCode() {
    // Combines the same two parts as equals, so equal directories hash alike.
    return 31 * this.index + this.tags.hashCode();
  }
}
