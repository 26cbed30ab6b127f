/*
 * Builds a box on the given InfoContext, keeping the next 16 bytes as UUID text when the type is
 * "uuid" and every byte left in the reader as data; writeTo copies both into a MetadataWriter
 * under the UuidBoxTags tags.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UuidBox extends InfoContext {
    public byte[] data;

    public UuidBox(ByteReaderBase byteReaderBase, InfoContext infoContext)
            throws IOException {
        super(infoContext);
        if (this.type.equals("uuid")) {
            this.extendedType = formatUuid(byteReaderBase.readBytes(16));
        }

        // the rest of the box is kept as raw data
        this.data = byteReaderBase.readBytes(byteReaderBase.available());
    }

    public void writeTo(MetadataWriter writerBase) {
        writerBase.setString(UuidBoxTags.uuidTag.intValue(), this.extendedType);
        writerBase.setByteArray(UuidBoxTags.userDataTag.intValue(), this.data);
    }

    public final String formatUuid(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        // ByteBuffer reads big-endian by default, so the first 8 bytes form the high half and the
        // last 8 the low half of the UUID, printed as 36 characters in 8-4-4-4-12 hex groups.
        return new UUID(bb.getLong(), bb.getLong()).toString();
    }
}
