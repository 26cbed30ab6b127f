/*
 * Extends the metadata-extractor Adobe JPEG directory. It reports the name "Adobe JPEG", attaches
 * an AdobeJpegDescriptor built over itself, and resolves tag ids 0 to 3 through a static name
 * table that is filled once when the class loads.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.adobe.AdobeJpegDescriptor;

import java.util.HashMap;

/**
 * Describes tags specific to Adobe JPEG images.
 */
@SuppressWarnings("WeakerAccess")
public class AdobeJpegDirectory extends com.drew.metadata.adobe.AdobeJpegDirectory
{
    /**
     * One map is shared by every instance, and getTagNameMap hands back this same object, so a
     * change any caller makes to it is seen by all directories.
     */
    public final static HashMap<Integer, String> TAG_NAMES = new HashMap<>();

    static
    {
        TAG_NAMES.put(0, "DCT Encode Version");
        TAG_NAMES.put(1, "Flags 0");
        TAG_NAMES.put(2, "Flags 1");
        TAG_NAMES.put(3, "Color Transform");
    }

    public AdobeJpegDirectory()
    {
        setDescriptor(new AdobeJpegDescriptor(this));
    }

    @Override
    public String getName()
    {
        return "Adobe JPEG";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap()
    {
        return TAG_NAMES;
    }
}
