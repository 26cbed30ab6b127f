package com.renratro.android.obfuscated;

import java.io.InputStream;

/**
 * Obtains all available metadata from the provided {@link InputStream} storing them in a {@link
 * RandomAccessSource} instance.
 *
 */
public class MetadataReader {
    /**
     * Parses the whole stream into a new metadata container; the stream is not closed here.
     */
    public static RandomAccessSource read(InputStream inputStream) {
        // process the data stream
        RandomAccessSource metadata = new RandomAccessSource();
        new MetadataStreamParser().parse(inputStream, metadata);
        return metadata;
    }

}
