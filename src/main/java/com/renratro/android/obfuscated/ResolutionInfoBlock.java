/*
 * Reads a signed 16-bit raw resolution, skips two bytes, and writes the value to tag 773 as a
 * double.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class ResolutionInfoBlock extends VersionedBox
{
    public int rawResolution;

    public ResolutionInfoBlock(ByteReaderBase reader, ReadContext readContext) throws IOException {
        super(reader, readContext);
        rawResolution = reader.readInt16();
        reader.skip(2L);
    }

    /**
     * Example: a raw value of 72 (0x0048) has no high bits and gives 72 / 16 = 4.5.
     */
    public void writeResolution(BoxDirectory writer)
    {
        // High bits kept as they are, low 16 bits scaled down by 2^4
        writer.setDouble(
                773,
                ((rawResolution & 0xFFFF)) / Math.pow(2, 4) +              (rawResolution & 0xFFFF0000));
    }
}
