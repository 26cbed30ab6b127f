/*
 * Exposes the directory's package-private key-to-tag map as a public constant that cannot be
 * written to, for code outside metadata-extractor's package.
 */
package com.drew.metadata.mov.metadata;

import java.util.Collections;
import java.util.Map;

/**
 * Opens metadata-extractor's package-private table of QuickTime metadata keys to the copied
 * metadata handler in com.renratro.android.obfuscated: each key it knows, such as "©nam", with the
 * tag its value is kept under in {@link QuickTimeMetadataDirectory}.
 */
public final class QuickTimeMetadataTags {

    private QuickTimeMetadataTags() {
    }

    /**
     * The wrapper is a view, not a copy. Writes through this field fail, but the map underneath
     * stays the one the directory holds.
     */
    public static final Map<String, Integer> keyToTag =
            Collections.unmodifiableMap(QuickTimeMetadataDirectory._tagIntegerMap);
}
