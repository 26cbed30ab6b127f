/*
 * Reads past the full-box header's fields, skipping two 16-bit values, keeping a four-character
 * brand, then skipping six bytes and a 32-bit value.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class BinaryBox extends FullBox
{
    public String brand;

    public BinaryBox(ByteReaderBase reader, InfoContext infoContext)
            throws IOException
    {
        super(reader, infoContext);
        reader.readUInt16();
        reader.readUInt16();
        brand = reader.readString(4);
        reader.skip(6L);
        reader.readUInt32();
    }
}
