/*
 * Only passes through to Atom. One constructor reads the header at the reader's current position,
 * moving the reader on; the other copies an existing header.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.atoms.Atom;

import java.io.IOException;

/**
 * metadata-extractor's QuickTime atom header (size and four-character type) as the copied
 * QuickTime readers in this package take it.
 */
public class ReadContext extends Atom {

    public ReadContext(SequentialReader reader) throws IOException {
        super(reader);
    }

    public ReadContext(Atom atom) {
        super(atom);
    }
}
