/*
 * Reads the version byte and then three flag bytes from the reader's current position, so the
 * reader must stand just after the box header.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

/**
 * A box whose body starts with a one-byte version and three bytes of flags, read right after the
 * header it takes.
 */
public class FullBox extends InfoContext {
    public int version;
    public byte[] flags;

    public FullBox(ByteReaderBase reader, InfoContext box) throws IOException {
        super(box);
        version = reader.readUInt8();
        flags = reader.readBytes(3);
    }
}
