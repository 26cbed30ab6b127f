/*
 * Builds metadata-extractor's QuickTime video handler from a RandomAccessSource and a handler
 * context, passing on the source's metadata object and the context unchanged.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeVideoHandler;

/**
 * metadata-extractor's handler of a QuickTime video track, as the copied handler factory in this
 * package makes it.
 */
public class VideoHandler extends QuickTimeVideoHandler {

    public VideoHandler(RandomAccessSource source, HandlerContext context) {
        super(source.metadata, context);
    }
}
