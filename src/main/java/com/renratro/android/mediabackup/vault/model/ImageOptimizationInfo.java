/*
 * Gson-mapped group of files for image optimization, named by a tag and a display name, with a
 * flat list of file ids and a list of id groups, each group being a list of its own.
 */
package com.renratro.android.mediabackup.vault.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageOptimizationInfo {
    @Expose
    @SerializedName(value = "tagName")
    public String mTagName;
    @Expose
    @SerializedName(value = "displayName")
    public String mDisplayName;
    @Expose
    @SerializedName(value = "fileIds")
    public List<String> mFileIds;
    /**
     * Each inner list is one group of file ids; the getters and setters below return and store
     * these lists as they are, without copying.
     */
    @Expose
    @SerializedName(value = "groupedFileIds")
    public List<List<String>> mGroupedFileIds;

    public String getDisplayName() {
        return mDisplayName;
    }

    public List<String> getFileIds() {
        return mFileIds;
    }

    public List<List<String>> getGroupedFileIds() {
        return mGroupedFileIds;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setFileIds(List<String> fileIds) {
        mFileIds = fileIds;
    }

    public void setGroupedFileIds(List<List<String>> groupedFileIds) {
        mGroupedFileIds = groupedFileIds;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }
}
