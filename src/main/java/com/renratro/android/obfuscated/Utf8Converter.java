/*
 * Processes a byte packet labelled UTF-8. ASCII bytes and complete multi-byte sequences are copied
 * as they are, while any other byte with the high bit set is read as Windows-1252 and re-encoded
 * as UTF-8. convertBuffer gathers a lead byte and its continuation bytes in a small buffer and
 * copies them once the count is reached. Otherwise it converts the lead byte alone and rescans the
 * bytes after it. Packets in any other encoding are returned unchanged.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.impl.ByteBuffer;

import java.io.UnsupportedEncodingException;

/**
 * Re-encodes the bytes of a UTF-8 packet that are not part of a valid multi-byte sequence
 * as Windows-1252 characters.
 */
public class Utf8Converter {

    public static ByteBuffer convertBuffer(ByteBuffer packet) {
        if ("UTF-8".equals(packet.getEncoding())) {
            byte[] buffer = new byte[8];
            int bufferSize = 0;
            int encodedChars = 0;
            int lastMultiByteChar = -1;
            int i = 0;

            // Initial capacity is four thirds of the input, e.g. 300 for a 225-byte packet.
            ByteBuffer newPacket = new ByteBuffer(packet.length() * 4 / 3);

            for (int j = 0; j < packet.length(); j++) {
                int currByte = packet.byteAt(j);

                switch (lastMultiByteChar) {
                    default:
                        // Bytes below 0x7f are copied directly; 0x7f itself goes through
                        // byteToUtf8 and comes out unchanged.
                        if (currByte < 0x7f) {
                            newPacket.append((byte) currByte);
                            break;
                        }

                        // Counting leading ones from -1 gives the number of continuation bytes,
                        // e.g. 0xE2 (1110 0010) gives 2; 0xFF gives 7, which still fits the 8-byte
                        // buffer.
                        if (currByte >= 0xc0) {
                            encodedChars = -1;
                            i = currByte;

                            // count the leading one bits to get the number of continuation bytes
                            while (encodedChars < 8 && (currByte & 0x80) == 0x80) {
                                encodedChars++;
                                currByte = (currByte << 1);
                            }

                            buffer[bufferSize++] = (byte) i;
                            // 0x0b marks being inside a multi-byte sequence; any other value takes
                            // the default branch.
                            lastMultiByteChar = 0x0b;

                            break;
                        }

                        // Bytes from 0x80 to 0xBF outside a sequence are stray continuation bytes
                        // and are read as Windows-1252.
                        newPacket.append(byteToUtf8((byte) currByte));
                        break;
                    case 0x0b:
                        // A continuation byte has the bit pattern 10xxxxxx.
                        if (encodedChars > 0 && (currByte & 0xC0) == 0x80) {
                            buffer[bufferSize++] = (byte) currByte;
                            encodedChars--;
                            if (encodedChars != 0) {
                                break;
                            }
                            // A complete sequence is copied as it came, e.g. E2 82 AC stays those
                            // three bytes.
                            newPacket.append(buffer, 0, bufferSize);
                        } else {
                            // invalid sequence: convert the lead byte and read the rest again
                            newPacket.append(byteToUtf8(buffer[0]));
                            // Stepping back by bufferSize lands j on the lead byte; after the
                            // loop's j++, scanning resumes at the byte after it, so the current
                            // byte is read again.
                            j -= bufferSize;
                        }
                        // Leaves sequence mode whether the sequence completed or failed.
                        lastMultiByteChar = 0x00;
                        bufferSize = 0;
                        break;
                }
            }

            // Input that ends inside a sequence has each buffered byte converted on its own.
            if (lastMultiByteChar == 0x0b) {
                for (int j = 0; j < bufferSize; j++) {
                    newPacket.append(byteToUtf8(buffer[j]));
                }
            }

            return newPacket;
        } else {
            return packet;
        }
    }

    /**
     * Converts a single Windows-1252 byte to UTF-8; bytes undefined in Windows-1252 become a space.
     */
    public static byte[] byteToUtf8(byte b) {
        byte[] retVal;
        int i = b & 0xff;

        // Space is the default, kept for the five byte values undefined in Windows-1252.
        retVal = new byte[]{0x20};
        if (i < 0x80) {
            retVal = new byte[]{b};
        } else if (i != 0x81 && i != 0x8D && i != 0x8F && i != 0x90 && i != 0x9D) {
            try {
                // For example 0x80 becomes the euro sign, E2 82 AC, and 0xE9 becomes é, C3 A9.
                retVal = new String(new byte[]{b}, "cp1252").getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // If the platform lacks the cp1252 charset, the raw byte is kept.
                retVal = new byte[]{b};
            }
        }

        return retVal;
    }
}
