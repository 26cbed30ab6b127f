/*
 * Gives the package's QuickTime handlers one constructor that takes a ParseResult and hands its
 * metadata to the library handler, which then fills a directory of type T.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.quicktime.QuickTimeHandler;
import com.drew.metadata.mov.QuickTimeDirectory;

/**
 * metadata-extractor's QuickTime atom handler as the copied handlers in this package extend it:
 * its directory is added to the result when the handler is made.
 *
 * @param <T> The directory the handler fills.
 */
public abstract class BaseHandler2<T extends QuickTimeDirectory> extends QuickTimeHandler<T> {

    public BaseHandler2(ParseResult result) {
        super(result.metadata);
    }
}
