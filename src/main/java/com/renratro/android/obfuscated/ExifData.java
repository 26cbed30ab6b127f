/*
 * Holds parsed EXIF content: raw data bytes, a byte order, metadata entries, up to five tag
 * directories indexed by directory id, and a list of thumbnail byte blocks. addTag and addTagAt
 * create a directory the first time one is used. Tags can be read back per directory or all
 * together through getAllTags. equals compares byte order, data, thumbnails and directories, but
 * not entries or offset.
 */
package com.renratro.android.obfuscated;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExifData {
  public final ByteOrder byteOrder;
  public byte[] data;
  public List<ImageMetadata.MetadataEntry> entries;
  /**
   * Slot i holds the directory whose id is i, so ids run from 0 to 4; a null slot means no
   * directory has been created there.
   */
  public final ExifDirectory[] directories = new ExifDirectory[5];
  /**
   * The list index is the thumbnail number; setThumbnail can leave null entries at positions that
   * were never filled.
   */
  public ArrayList<byte[]> thumbnailBlocks = new ArrayList<>();
  public int offset = 0;

  public ExifData(ByteOrder order) {
    this.byteOrder = order;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setVersion(short version) {
  }

  public void setPadding(int start, int end) {
  }

  public ByteOrder getByteOrder() {
    return this.byteOrder;
  }

  public byte[] getData() {
    return this.data;
  }

  public void setCount(int count) {
  }

  public List<ImageMetadata.MetadataEntry> getEntries() {
    return this.entries;
  }

  public int getThumbnailCount() {
    return this.thumbnailBlocks.size();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other == null) {
      return false;
    } else if (!(other instanceof ExifData)) {
      return false;
    } else {
      ExifData otherData = (ExifData) other;
      // Comparing byte orders by reference works because ByteOrder has only its two shared
      // instances.
      if (otherData.byteOrder != this.byteOrder) {
        return false;
      } else if (otherData.thumbnailBlocks.size() != this.thumbnailBlocks.size()) {
        return false;
      } else if (!Arrays.equals(otherData.data, this.data)) {
        return false;
      } else {
        int index;
        for (index = 0; index < this.thumbnailBlocks.size(); ++index) {
          if (!Arrays.equals(otherData.thumbnailBlocks.get(index), this.thumbnailBlocks.get(index))) {
            return false;
          }
        }

        for (index = 0; index < 5; ++index) {
          ExifDirectory otherDirectory = otherData.getDirectory(index);
          ExifDirectory ownDirectory = this.getDirectory(index);
          // Identical references, including two nulls, pass; a null directory on the other side
          // against a non-null one here fails; otherwise ExifDirectory.equals decides.
          if (otherDirectory != ownDirectory && (otherDirectory == null || !otherDirectory.equals(ownDirectory))) {
            return false;
          }
        }

        return true;
      }
    }
  }

  public boolean hasData() {
    return this.data != null;
  }

  public boolean hasThumbnails() {
    return this.thumbnailBlocks.size() != 0;
  }

  public void setThumbnail(int index, byte[] thumbnail) {
    // Example: with two blocks stored, index 1 replaces the second block, while index 4 appends
    // nulls at 2 and 3 and then the block at 4.
    if (index < this.thumbnailBlocks.size()) {
      this.thumbnailBlocks.set(index, thumbnail);
    } else {
      // pad with empty slots up to the requested index
      for (int slot = this.thumbnailBlocks.size(); slot < index; ++slot) {
        this.thumbnailBlocks.add(null);
      }

      this.thumbnailBlocks.add(thumbnail);
    }
  }

  /**
   * Callers must pass an id from 0 to 4; addTagAt checks this with isValidDirectory before
   * calling.
   */
  public ExifDirectory getOrCreateDirectory(int directoryId) {
    ExifDirectory directory = this.directories[directoryId];
    if (directory == null) {
      directory = new ExifDirectory(directoryId);
      this.directories[directoryId] = directory;
    }

    return directory;
  }

  public byte[] getThumbnail(int index) {
    // An index at or past getThumbnailCount throws IndexOutOfBoundsException; a padded slot
    // returns null.
    return (byte[]) this.thumbnailBlocks.get(index);
  }

  public void removeTag(short tagId, int directoryId) {
    ExifDirectory directory = this.directories[directoryId];
    if (directory == null) {
      return;
    }

    directory.removeTag(tagId);
  }

  public void setDirectory(ExifDirectory directory) {
    this.directories[directory.getIndex()] = directory;
  }

  public ExifTag getTag(short tagId, int directoryId) {
    ExifDirectory directory = this.directories[directoryId];
    return directory == null ? null : directory.getTag(tagId);
  }

  public ExifTag addTag(ExifTag tag) {
    // Files the tag under the directory id it carries; a null tag gives null.
    return tag != null ? this.addTagAt(tag, tag.getDirectoryId()) : null;
  }

  public ExifTag addTagAt(ExifTag tag, int directoryId) {
    // Returns whatever the directory's addTag returns, or null when the tag is null or the id
    // fails isValidDirectory.
    return tag != null && ExifTag.isValidDirectory(directoryId) ? this.getOrCreateDirectory(directoryId)
      .addTag(tag) : null;
  }

  public List<ExifTag> getAllTags() {
    List<ExifTag> allTags = new ArrayList<>();
    ExifDirectory[] directoryArray = this.directories;
    int directoryCount = directoryArray.length;

    // Tags are collected in directory id order, and within each directory in the order getTags
    // returns them.
    for (int directoryIndex = 0; directoryIndex < directoryCount; ++directoryIndex) {
      ExifDirectory directory = directoryArray[directoryIndex];
      if (directory != null) {
        ExifTag[] tags = directory.getTags();
        if (tags != null) {
          ExifTag[] tagArray = tags;
          int tagCount = tags.length;

          for (int tagIndex = 0; tagIndex < tagCount; ++tagIndex) {
            allTags.add(tagArray[tagIndex]);
          }
        }
      }
    }

    // Returns null rather than an empty list when no directory holds a tag, so callers must check
    // for null.
    return allTags.size() == 0 ? null : allTags;
  }

  public ExifDirectory getDirectory(int directoryId) {
    // An id that fails isValidDirectory gives null instead of an exception.
    return !ExifTag.isValidDirectory(directoryId) ? null : this.directories[directoryId];
  }

  public void setEntries(List<ImageMetadata.MetadataEntry> entries) {
    this.entries = entries;
  }
}
