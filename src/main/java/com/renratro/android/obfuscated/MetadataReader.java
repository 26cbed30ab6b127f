package com.renratro.android.obfuscated;

import com.drew.metadata.Metadata;
import com.drew.metadata.mp3.Mp3Reader;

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
    public static Metadata read(InputStream inputStream) {
        // process the data stream
        Metadata metadata = new Metadata();
        new Mp3Reader().extract(inputStream, metadata);
        return metadata;
    }

}
