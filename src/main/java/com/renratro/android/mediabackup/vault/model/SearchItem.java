/*
 * Holds the result of one search: the keyword, the completion text shown for it, and up to four
 * result sections stored in mTags under the fixed keys AllPhotos, AllPlaces, People and
 * PopularTags. Each section is an ExploreItem read and written through its own getter and setter
 * pair. toString lists the keyword, the completion text and every stored section with its groups.
 */
package com.renratro.android.mediabackup.vault.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchItem {
    public final static String AllPhotos = "AllPhotos";
    public final static String AllPlaces = "AllPlaces";
    public final static String People = "People";
    public final static String PopularTags = "PopularTags";

    /**
     * Holds at most one item per key: setting a section again replaces the earlier one, and the
     * getter for a section that was never set returns null.
     */
    public final Map<String, ExploreItem> mTags;

    public final String mKeyword;
    public String mSearchCompleteText;

    public SearchItem(String keyword) {
        mTags = new HashMap<>();
        // A trailing space is added, so "beach" is stored as "beach " and also becomes the initial
        // completion text; getKeyword trims the space off again.
        mKeyword = keyword + " ";
        mSearchCompleteText = mKeyword;
    }

    public ExploreItem getAllPhotos() {
        return mTags.get(AllPhotos);
    }

    public ExploreItem getAllPlaces() {
        return mTags.get(AllPlaces);
    }

    public int getCompleteTextCount() {
        // Counts characters including the trailing space, so "beach " gives 6; null or empty text
        // gives 0.
        return !TextUtils.isEmpty(mSearchCompleteText) ? mSearchCompleteText.length() : 0;
    }

    public String getKeyword() {
        return !TextUtils.isEmpty(mKeyword) ? mKeyword.trim() : "";
    }

    public ExploreItem getPeople() {
        return mTags.get(People);
    }

    public ExploreItem getPopularTags() {
        return mTags.get(PopularTags);
    }

    public String getSearchCompleteText() {
        return mSearchCompleteText;
    }

    public void setAllPhotos(ExploreItem allPhotos) {
        mTags.put(AllPhotos, allPhotos);
    }

    public void setAllPlaces(ExploreItem allPlaces) {
        mTags.put(AllPlaces, allPlaces);
    }

    public void setPeople(ExploreItem people) {
        mTags.put(People, people);
    }

    public void setPopularTags(ExploreItem popularTags) {
        mTags.put(PopularTags, popularTags);
    }

    public void setSearchCompleteText(String searchCompleteText) {
        // The keyword goes after the given text, so "sunny " plus "beach " gives "sunny beach ".
        mSearchCompleteText = searchCompleteText + mKeyword;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n***************************************");
        builder.append("\nKeyword: ");
        builder.append(mKeyword);

        builder.append("\nsearchCompleteText: " + mSearchCompleteText);

        // Groups are listed one level deep; groups nested inside them are not printed.
        for (String key : mTags.keySet()) {
            builder.append("\n******* Key: " + key);
            ExploreItem exploreItem = mTags.get(key);

            builder.append("\nName: ");
            builder.append(exploreItem.displayName);
            builder.append("\nTag Group: ");
            builder.append(exploreItem.groupTagName);
            builder.append("\nTag Name: ");
            builder.append(exploreItem.tagName);

            // Counts come from each item's own hasMediaFiles and getMediaFileCount, so subclasses
            // that override those methods report their own totals here.
            if (exploreItem.hasMediaFiles()) {
                builder.append("\nMediaFiles: ");
                builder.append(exploreItem.getMediaFileCount());
            }

            if (exploreItem.hasSubItems()) {
                builder.append("\n**Groups: ");
                for (ExploreItem sub : exploreItem.groups) {
                    builder.append("\nName: ");
                    builder.append(sub.displayName);
                    builder.append("\nTag Group: ");
                    builder.append(sub.groupTagName);
                    builder.append("\nTag Name: ");
                    builder.append(sub.tagName);

                    if (sub.hasMediaFiles()) {
                        builder.append("\nMediaFiles: ");
                        builder.append(sub.getMediaFileCount());
                    }
                }

                builder.append("\n**Groups END ** ");
            }
        }

        return builder.toString();
    }
}
