/*
 * Builds a QuickTime sound handler on the metadata object that a RandomAccessSource holds, with
 * the given handler context.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeSoundHandler;

/**
 * metadata-extractor's handler of a QuickTime sound track, as the copied handler factory in this
 * package makes it.
 */
public class SoundHandler extends QuickTimeSoundHandler {

    public SoundHandler(RandomAccessSource source, HandlerContext context) {
        super(source.metadata, context);
    }
}
