package com.renratro.android.obfuscated;

import com.drew.imaging.riff.RiffProcessingException;
import com.drew.imaging.riff.RiffReader;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.webp.WebpRiffHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Obtains all available RIFF metadata from the provided {@link InputStream} storing them in a {@link
 * RandomAccessSource} instance.
 *
 */
public class RiffMetadataReader {
    /**
     * IO and RIFF processing errors are thrown to the caller; the stream is not closed here.
     */
    public static Metadata read(InputStream inputStream) throws IOException, RiffProcessingException {
        // wrap the InputStream for the RIFF processor
        StreamReader callback = new StreamReader(inputStream);
        // process the RIFF data stream
        Metadata metadata = new Metadata();
        new RiffReader().processRiff(callback, new WebpRiffHandler(metadata));
        return metadata;
    }
}
