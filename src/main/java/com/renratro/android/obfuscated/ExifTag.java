/*
 * A value object for a single tag, in which only value can change. equals and hashCode wrap the
 * value in a one-element array, so Arrays.deepEquals and deepHashCode handle plain objects and
 * arrays alike, and a byte[] value compares by content.
 */
package com.renratro.android.obfuscated;

import java.util.Arrays;

/**
 * One EXIF tag of ExifData: its tag id, the id of the directory it belongs in and its value.
 * Directory ids run from 0 to 4, one per directory slot of ExifData.
 */
public class ExifTag {
  public static final int DIRECTORY_COUNT = 5;

  public final short tagId;
  public final int directoryId;
  public Object value;

  public ExifTag(short tagId, int directoryId, Object value) {
    this.tagId = tagId;
    this.directoryId = directoryId;
    this.value = value;
  }

  public static boolean isValidDirectory(int directoryId) {
    // Accepts 0 through 4: 4 passes, while 5 and -1 fail.
    return directoryId >= 0 && directoryId < DIRECTORY_COUNT;
  }

  public short getTagId() {
    return this.tagId;
  }

  public int getDirectoryId() {
    return this.directoryId;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ExifTag)) {
      return false;
    } else {
      ExifTag otherTag = (ExifTag) other;
      // Array values (bytes, rationals) are compared element by element.
      return otherTag.tagId == this.tagId && otherTag.directoryId == this.directoryId
        && Arrays.deepEquals(new Object[]{otherTag.value}, new Object[]{this.value});
    }
  }

  @Override
  public int hashCode() {
    // Uses the same deep hash as equals, so tags that are equal by content hash alike. Changing
    // value changes the hash, so a tag should not change while it sits in a hash-based set.
    return 31 * (31 * this.tagId + this.directoryId) + Arrays.deepHashCode(new Object[]{this.value});
  }
}
