/*
 * Holds the library's own map object, not a copy, so a change made through either reference shows
 * in both.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.metadata.QuickTimeMetadataTags;

import java.util.Map;

/**
 * The QuickTime metadata keys metadata-extractor knows, each with the tag its value is kept under.
 */
public final class MetadataTags {

    private MetadataTags() {
    }

    public static final Map<String, Integer> keyToTag = QuickTimeMetadataTags.keyToTag;
}
