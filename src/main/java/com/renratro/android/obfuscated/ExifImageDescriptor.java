package com.renratro.android.obfuscated;

import java.util.HashMap;

public class ExifImageDescriptor extends TagDescriptor {


    /**
     * A single map shared by all instances, filled once when the class loads. Every instance
     * returns this same map from getTagNames.
     */
    public static final HashMap<Integer, String> tagNames = new HashMap<>();

    static {
        addTagNames(tagNames);
    }

    public ExifImageDescriptor() {
        // The reader receives this descriptor.
        this.setReader(new TagReader(this));
    }

    @Override
    public HashMap<Integer, String> getTagNames() {
        return tagNames;
    }

    @Override
    public String getName() {
        return "Exif Image";
    }
}
