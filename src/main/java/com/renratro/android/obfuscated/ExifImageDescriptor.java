/*
 * Defines a metadata directory called "Exif Image" that uses the library's ExifImageDescriptor to
 * describe its tags and shares one static tag-name map, filled once by addExifTagNames when the
 * class loads.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.exif.ExifImageDirectory;

import java.util.HashMap;

public class ExifImageDescriptor extends ExifImageDirectory {


    public static final HashMap<Integer, String> tagNames = new HashMap<>();

    static {
        addExifTagNames(tagNames);
    }

    public ExifImageDescriptor() {
        this.setDescriptor(new com.drew.metadata.exif.ExifImageDescriptor(this));
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return tagNames;
    }

    @Override
    public String getName() {
        return "Exif Image";
    }
}
