/*
 * Passes both constructors straight to ParseResult, so a result can start from a given Metadata or
 * from ParseResult's no-argument constructor.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Metadata;

/**
 * The metadata-extractor result that the copied media handlers in this package add their
 * directories to while a file is read.
 */
public class RandomAccessSource extends ParseResult {

    public RandomAccessSource(Metadata metadata) {
        super(metadata);
    }

    public RandomAccessSource() {
        super();
    }
}
