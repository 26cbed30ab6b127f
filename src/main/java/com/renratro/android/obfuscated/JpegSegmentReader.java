package com.renratro.android.obfuscated;

import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentData;
import com.drew.imaging.jpeg.JpegSegmentType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helper class for reading the bytes comprising a JPEG segment.
 */
public class JpegSegmentReader
{
    /**
     * Reads all segments of the specified JPEG types from the supplied {@code JpegInputStream}.
     *
     * @param reader Used to get JPEG input
     * @param segmentTypes JPEG identifiers for the segments of interest, or null for all segments
     * @return a populated {@code JpegSegmentMetadata} containing the byte arrays of each specified segment type
     * @throws JpegProcessingException if there's a problem processing the JPEG data
     * @throws IOException if there is a problem reading the file
     */
    public static JpegSegmentData readSegments(ByteReaderBase reader, Iterable<JpegSegmentType> segmentTypes) throws JpegProcessingException, IOException
    {
        JpegSegmentData metadata = new JpegSegmentData();

        // verify that we have a JPEG file
        int magicNumber = reader.readUInt16();
        // Every JPEG starts with the SOI marker 0xFFD8.
        if (magicNumber != 0xFFD8)
            throw new JpegProcessingException("JPEG data is expected to begin with 0xFFD8 (ÿØ) not 0x" + Integer.toHexString(magicNumber));

        // collect the marker bytes of the segment types of interest
        final Set<Byte> indicesList;
        // Null segment types means every segment is collected.
        if (segmentTypes == null) {
            indicesList = null;
        } else {
            indicesList = new HashSet<Byte>();
            for (JpegSegmentType type : segmentTypes) {
                indicesList.add(type.byteValue);
            }
        }

        // Read through all the JPEG segments until we reach SOS or EOI
        while (true) {
            byte segmentType = reader.readByte();
            byte segmentIdentifier = reader.readByte();

            // Skip ahead until a 0xFF byte is followed by a byte that is neither 0xFF nor 0x00
            while (segmentType != (byte)0xFF || segmentIdentifier == (byte)0xFF || segmentIdentifier == 0) {
                segmentType = segmentIdentifier;
                segmentIdentifier = reader.readByte();
            }

            // SOS - start of scan, the compressed image data follows
            if (segmentIdentifier == (byte)0xDA) {
                // Nothing after SOS is read, because image data has no length field.
                break;
            }

            // EOI - end of image
            if (segmentIdentifier == (byte)0xD9) {
                break;
            }

            // Read the length of the JPEG data chunk
            int totalLength = reader.readUInt16();
            // The length counts its own two bytes, e.g. 16 leaves 14 payload bytes.
            int segmentLengthLessTwoBytes = totalLength - 2;

            if (segmentLengthLessTwoBytes < 0) {
                throw new JpegProcessingException("JPEG segment size would be less than zero");
            }

            if (indicesList == null || indicesList.contains(segmentIdentifier)) {
                byte[] segmentBytes = reader.readBytes(segmentLengthLessTwoBytes);
                metadata.addSegment(segmentIdentifier, segmentBytes);
            } else {
                // If the data ends during a skip, the segments read so far are returned instead of
                // an error.
                if (!reader.trySkip(segmentLengthLessTwoBytes)) {
                    return metadata;
                }
            }
        }

        return metadata;
    }

}
