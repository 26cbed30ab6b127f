/*
 * Adapts the QuickTime text handler to this package's constructor shape, passing the source's
 * metadata and the context on unchanged.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeTextHandler;

/**
 * metadata-extractor's handler of a QuickTime text track, as the copied handler factory in this
 * package makes it.
 */
public class TextHandler extends QuickTimeTextHandler {

    public TextHandler(RandomAccessSource source, HandlerContext context) {
        super(source.metadata, context);
    }
}
