/*
 * Builds metadata-extractor Box headers in three ways: from a stream, from a known type and size,
 * or by copying another header. The second way builds 16 header bytes and hands them to Box's
 * reader constructor, so Box parses the header itself.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;
import com.drew.metadata.heif.boxes.Box;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * metadata-extractor's ISO box header (size and four-character type) as the copied MP4 boxes in
 * this package extend it; a box that carries an extended type keeps it in extendedType.
 */
public class InfoContext extends Box {
    public String extendedType;

    public InfoContext(SequentialReader reader) throws IOException {
        super(reader);
    }

    /**
     * The header of a box the library has already read, known by its type and size.
     */
    public InfoContext(String type, long size) throws IOException {
        // Box only takes its header from a reader, so a 16-byte header is built here and read back
        // through it.
        super(new SequentialByteArrayReader(header(type, size)));
    }

    /**
     * The header in its 64-bit size form: 1, the type, then the size.
     */
    public static byte[] header(String type, long size) {
        // Writes 4 bytes holding 1, which marks a 64-bit size, then 4 type bytes, then an 8-byte
        // size; size 40 ends in 00 00 00 00 00 00 00 28. The type needs at least 4 characters or
        // put throws, and only the first 4 are used.
        return ByteBuffer.allocate(16).putInt(1).put(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4)
                .putLong(size).array();
    }

    /**
     * Takes the header of a box already read, so the body can be read after it.
     */
    public InfoContext(InfoContext box) {
        super(box);
        // extendedType is a field of this class rather than of Box, so it is copied here by hand.
        this.extendedType = box.extendedType;
    }
}
