/*
 * Subclass that only hands a reader and read context to metadata-extractor's timecode sample
 * description atom, which does all the parsing.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.atoms.TimecodeSampleDescriptionAtom;

import java.io.IOException;

/**
 * metadata-extractor's timecode sample description atom (flags, time scale, frame duration and
 * frame count), read from the atom's body.
 */
public class TimecodeDescriptionBox extends TimecodeSampleDescriptionAtom {

    public TimecodeDescriptionBox(ByteReaderBase reader, ReadContext readContext) throws IOException {
        super(reader, readContext);
    }
}
