/*
 * Links a file id and creation date to a list of category and subcategory pairs.
 */
package com.renratro.android.home.sync.file.model;

import java.util.List;

public class FileTag {
    public String fileId;

    public long fileCreationDate;

    public List<Category> tags;

    public FileTag(String fileId, long fileCreationDate, List<Category> category) {
        this.fileId = fileId;
        this.fileCreationDate = fileCreationDate;
        this.tags = category;
    }

    /**
     * One tag entry: a category name with the subcategory under it.
     */
    public static class Category {

        public String category;

        public String subCategory;

        public Category(String category, String subCategory) {
            this.category = category;
            this.subCategory = subCategory;
        }
    }

}
