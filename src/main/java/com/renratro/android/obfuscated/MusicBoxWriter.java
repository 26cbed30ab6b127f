/*
 * Subclass of metadata-extractor's MusicSampleDescriptionAtom that exposes its constructor and
 * addMetadata to this package.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.atoms.MusicSampleDescriptionAtom;

import java.io.IOException;

/**
 * metadata-extractor's music sample description atom, read from the atom's body and written into
 * a music track's directory.
 */
public class MusicBoxWriter extends MusicSampleDescriptionAtom {

    public MusicBoxWriter(ByteReaderBase reader, ReadContext readContext) throws IOException {
        super(reader, readContext);
    }

    /**
     * Forwards to the inherited addMetadata, which puts what the constructor read into the given
     * directory.
     */
    public void writeSample(MusicSample sample) {
        addMetadata(sample);
    }
}
