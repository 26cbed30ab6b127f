/*
 * Groups media files under a tag name with a count.
 */
package com.renratro.android.home.sync.file.model;

import java.util.List;

public class ExploreTag {

    public List<MediaFile> mediaFiles;
    public int count;
    public String tagName;

    /**
     * The count starts at 0 here rather than at the list's size.
     */
    public ExploreTag(String tagName, List<MediaFile> mediaFiles) {
        this(tagName, mediaFiles, 0);
    }

    public ExploreTag(String tagName, List<MediaFile> mediaFiles, int count) {
        this.tagName = tagName;
        this.mediaFiles = mediaFiles;
        this.count = count;
    }
}
