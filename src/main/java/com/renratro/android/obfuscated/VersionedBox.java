/*
 * Lets code here build metadata-extractor's FullAtom from this package's reader and atom context,
 * both handed on unchanged; an IOException from reading reaches the caller.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.atoms.FullAtom;

import java.io.IOException;

/**
 * metadata-extractor's QuickTime atom with a version and flags, read right after the header it
 * takes, as the copied atoms in this package extend it.
 */
public class VersionedBox extends FullAtom {

    public VersionedBox(ByteReaderBase reader, ReadContext atom) throws IOException {
        super(reader, atom);
    }
}
