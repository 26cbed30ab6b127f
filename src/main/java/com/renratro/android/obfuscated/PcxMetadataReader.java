/*
 * Parses a PCX header into a PcxDirectory, which is added to the Metadata before reading so it is
 * present even when parsing fails. Fields go under integer tags 1 to 14 in header order, and a
 * wrong identifier or encoding byte, or any read error, becomes a directory error instead of being
 * thrown.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.pcx.PcxDirectory;

public class PcxMetadataReader
{
    public void readMetadata(final ByteReaderBase byteReaderBase, final Metadata randomAccessSource) {
        // PCX header fields are little-endian.
        byteReaderBase.setBigEndian(false);
        final Directory directory = new PcxDirectory();
        randomAccessSource.addDirectory(directory);
        try {
            if (byteReaderBase.readInt8() != 10) {
                throw new ImageProcessingException("Invalid PCX identifier byte");
            }
            directory.setInt(1, byteReaderBase.readInt8());
            if (byteReaderBase.readInt8() != 1) {
                throw new ImageProcessingException("Invalid PCX encoding byte");
            }
            directory.setInt(2, byteReaderBase.readUInt8());
            directory.setInt(3, byteReaderBase.readUInt16());
            directory.setInt(4, byteReaderBase.readUInt16());
            directory.setInt(5, byteReaderBase.readUInt16());
            directory.setInt(6, byteReaderBase.readUInt16());
            directory.setInt(7, byteReaderBase.readUInt16());
            directory.setInt(8, byteReaderBase.readUInt16());
            // The 48-byte header palette is kept as raw bytes.
            directory.setByteArray(9, byteReaderBase.readBytes(48));
            // Skips the reserved byte between the palette and the next field.
            byteReaderBase.skip(1L);
            directory.setInt(10, byteReaderBase.readUInt8());
            directory.setInt(11, byteReaderBase.readUInt16());
            // The last three fields are stored only when non-zero, so a zero leaves that tag
            // absent.
            final int i = byteReaderBase.readUInt16();
            if (i != 0) {
                directory.setInt(12, i);
            }
            final int j = byteReaderBase.readUInt16();
            if (j != 0) {
                directory.setInt(13, j);
            }
            final int k = byteReaderBase.readUInt16();
            if (k != 0) {
                directory.setInt(14, k);
            }
        }
        catch (Exception ex) {
            // Parsing stops at the first failure, and tags set before it stay in the directory.
            directory.addError("Exception reading PCX file metadata: " + ex.getMessage());
        }
    }
}
