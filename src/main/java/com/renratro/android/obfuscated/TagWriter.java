/*
 * A one-call wrapper around metadata-extractor's Mp4Dictionary.setLookup: the tag type, code and
 * target Mp4Directory are passed on unchanged, and nothing is returned.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.Mp4Dictionary;
import com.drew.metadata.mp4.Mp4Directory;

/**
 * Writes a four-character code under a tag, as metadata-extractor's MP4 dictionary names it.
 */
public final class TagWriter {

    private TagWriter() {
    }

    /**
     * Stores the dictionary's name for the code, or the code itself when the dictionary has none.
     */
    public static void write(int tagType, String code, Mp4Directory directory) {
        Mp4Dictionary.setLookup(tagType, code, directory);
    }
}
