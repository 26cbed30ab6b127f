/*
 * Builds metadata-extractor's QuickTime data handler from a RandomAccessSource. Only the source's
 * metadata field reaches the parent, so the handler works on that metadata object.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.metadata.QuickTimeDataHandler;

/**
 * metadata-extractor's handler of the data atoms of a QuickTime metadata track, each value under
 * the key the track lists for it, as the copied handler factory in this package makes it.
 */
public class UnknownHandler extends QuickTimeDataHandler {

    public UnknownHandler(RandomAccessSource source) {
        super(source.metadata);
    }
}
