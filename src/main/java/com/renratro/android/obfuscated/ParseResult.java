/*
 * Wraps one Metadata object; the no-argument constructor supplies a new empty one, and the field
 * can't be reassigned.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Metadata;

/**
 * The metadata-extractor result that the copied readers and handlers in this package fill with
 * the directories they read.
 */
public class ParseResult {
    public final Metadata metadata;

    public ParseResult(Metadata metadata) {
        this.metadata = metadata;
    }

    public ParseResult() {
        this(new Metadata());
    }
}
