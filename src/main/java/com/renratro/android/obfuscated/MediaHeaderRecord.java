/*
 * Reads a fixed-layout binary header record field by field from a ByteReaderBase, then copies its
 * size, resolution, name and flags into a VideoMediaHeaderBox.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class MediaHeaderRecord extends BinaryBox {
    public int flags;
    public int height;
    public String name;
    public long xResolution;
    public long yResolution;
    public int width;

    public MediaHeaderRecord(ByteReaderBase byteReader, InfoContext infoContext) throws IOException {
        super(byteReader, infoContext);

        // leading fields are read but not stored
        byteReader.readInt16();
        byteReader.readInt16();
        byteReader.readString(4);
        byteReader.readInt32();
        byteReader.readInt32();

        // Each read advances the reader, so these calls must stay in this exact order and width.
        width = byteReader.readUInt16();
        height = byteReader.readUInt16();

        // Unsigned 32-bit values are kept in long so the top bit is not taken as a sign.
        xResolution = byteReader.readUInt32();
        yResolution = byteReader.readUInt32();

        byteReader.skip(4);

        byteReader.readUInt16();
        // Fixed 32-byte field; writeTo trims its padding and skips an all-blank name.
        name = byteReader.readString(32);
        flags = byteReader.readUInt16();

        byteReader.skip(2);
    }

    public void writeTo(VideoMediaHeaderBox videoMediaHeaderBox) {
        TagWriter.write(210, brand, videoMediaHeaderBox);
        videoMediaHeaderBox.setInt(204, width);
        videoMediaHeaderBox.setInt(205, height);
        String cleanName = name.trim();
        if (!cleanName.isEmpty()) {
            videoMediaHeaderBox.setString(208, cleanName);
        }
        videoMediaHeaderBox.setInt(209, flags);

        // Converts 16.16 fixed point: the high 16 bits are the whole part, the low 16 bits are
        // divided by 65536. Example: 0x00018000 gives 1 + 32768/65536 = 1.5.
        videoMediaHeaderBox.setDouble(206, ((xResolution & ~0xFFFFL) >> 16) + (xResolution & 0xFFFFL) / Math.pow(2.0, 16.0));
        videoMediaHeaderBox.setDouble(207, ((~0xFFFFL & yResolution) >> 16) + (yResolution & 0xFFFFL) / Math.pow(2.0, 16.0));
    }
}
