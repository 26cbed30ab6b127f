/*
 * Pairs a tag subcategory name with the media files in it.
 */
package com.renratro.android.home.sync.file.model;

import java.util.List;

public class ExploreTagSubCategory {

    public String mTagSubCategoryName;
    public List<MediaFile> mItems;

    /**
     * Stores the given list itself, so later changes to that list show through getMediaFiles.
     */
    public ExploreTagSubCategory(String tagSubCategoryName, List<MediaFile> items) {
        mTagSubCategoryName = tagSubCategoryName;
        mItems = items;
    }

    public List<MediaFile> getMediaFiles() {
        return mItems;
    }

    public String getSubCategoryName() {
        return mTagSubCategoryName;
    }

}
