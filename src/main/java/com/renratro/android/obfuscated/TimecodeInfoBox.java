/*
 * Thin subclass whose constructor hands the reader and read context to metadata-extractor's
 * timecode media information atom, which parses the body.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.atoms.TimecodeInformationMediaAtom;

import java.io.IOException;

/**
 * metadata-extractor's timecode media information atom (the text font, face, size and colours),
 * read from the atom's body.
 */
public class TimecodeInfoBox extends TimecodeInformationMediaAtom {

    public TimecodeInfoBox(ByteReaderBase reader, ReadContext readContext) throws IOException {
        super(reader, readContext);
    }
}
