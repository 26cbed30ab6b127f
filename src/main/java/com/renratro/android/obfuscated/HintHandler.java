/*
 * Builds a subtitle track handler that reads into the metadata of the given source.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeSubtitleHandler;

/**
 * metadata-extractor's handler of a QuickTime subtitle track, as the copied handler factory in
 * this package makes it.
 */
public class HintHandler extends QuickTimeSubtitleHandler {

    /**
     * The handler gets the source's metadata, so what it parses is added there.
     */
    public HintHandler(RandomAccessSource source, HandlerContext context) {
        super(source.metadata, context);
    }
}
