/*
 * Mutable holder for one optimisation category, filled by setters after it is built. The nested
 * flag, fixed at construction, decides whether files or groupedFiles is used. Size and count are
 * stored as given and are not computed from the lists, so a caller that removes files has to
 * update them too.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;

/**
 * One storage optimisation category, such as blurry or similar photos, as the cache holds it: the
 * server's tag and name for it, and the account's files in it with their count and size. A flat
 * category lists its files; a nested one, such as similar photos, lists groups of files that look
 * alike.
 */
public class ImageGroup
{
    /**
     * Final, so a category cannot switch between flat and nested after it is built.
     */
    public final boolean nested;
    public String tagName;
    public String displayName;
    public ArrayList<MediaFile> files;
    public ArrayList<ArrayList<MediaFile>> groupedFiles;
    public long size;
    public int count;
    /**
     * Set once files left the category on this device after it came from the server, for example
     * when they were kept or deleted.
     */
    public boolean modified;

    public ImageGroup(boolean nested)
    {
        this.nested = nested;
    }

    public boolean isNested()
    {
        return nested;
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * The files of a flat category; null for a nested one.
     */
    public ArrayList<MediaFile> getFiles()
    {
        return files;
    }

    /**
     * The list is stored, not copied, so later changes to it show up in the category.
     */
    public void setFiles(ArrayList<MediaFile> files)
    {
        this.files = files;
    }

    /**
     * The groups of a nested category; null for a flat one.
     */
    public ArrayList<ArrayList<MediaFile>> getGroupedFiles()
    {
        return groupedFiles;
    }

    /**
     * Also stored as given; each inner list is one set of files that look alike.
     */
    public void setGroupedFiles(ArrayList<ArrayList<MediaFile>> groupedFiles)
    {
        this.groupedFiles = groupedFiles;
    }

    /**
     * The size of the files in bytes.
     */
    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * There is no getter here; the flag is read through the public field.
     */
    public void setModified(boolean modified)
    {
        this.modified = modified;
    }
}
