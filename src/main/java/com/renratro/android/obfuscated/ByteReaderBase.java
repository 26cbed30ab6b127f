/*
 * Adapts a subclass's raw byte access to metadata-extractor's SequentialReader and offers the
 * reader's getters under read-style names. The five overrides send every library read to the
 * subclass methods. The read methods below only call the library getters, so their values are
 * built from the subclass's bytes in the byte order setBigEndian chose.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.SequentialReader;

import java.io.IOException;

/**
 * metadata-extractor's sequential reader under the names the copied readers in this package call.
 * A concrete reader supplies the raw byte access (readByte, readBytes, readFully, skipExact,
 * skipBytes); the library's own getters are built on it, so every multi-byte value is decoded by
 * SequentialReader in the reader's current byte order, big-endian unless changed.
 */
public abstract class ByteReaderBase extends SequentialReader {

    public abstract byte readByte() throws IOException;

    public abstract byte[] readBytes(int count) throws IOException;

    public abstract void readFully(byte[] buffer, int offset, int count) throws IOException;

    /**
     * Skips exactly n bytes or throws when the data ends first.
     */
    public abstract void skipExact(long n) throws IOException;

    /**
     * Skips up to n bytes and returns false when the data ended first.
     */
    public abstract boolean skipBytes(long n) throws IOException;

    @Override
    public byte getByte() throws IOException {
        return readByte();
    }

    @Override
    public byte[] getBytes(int count) throws IOException {
        return readBytes(count);
    }

    @Override
    public void getBytes(byte[] buffer, int offset, int count) throws IOException {
        readFully(buffer, offset, count);
    }

    /**
     * skip must throw when the data ends early, while trySkip reports that with false; mapping
     * them to skipExact and skipBytes keeps that difference.
     */
    @Override
    public void skip(long n) throws IOException {
        skipExact(n);
    }

    @Override
    public boolean trySkip(long n) throws IOException {
        return skipBytes(n);
    }

    /**
     * False switches to little-endian, as PCX headers are stored.
     */
    public void setBigEndian(boolean bigEndian) {
        // true selects Motorola (big-endian) order, and the setting applies to every later
        // multi-byte read.
        setMotorolaByteOrder(bigEndian);
    }

    public byte readInt8() throws IOException {
        return getInt8();
    }

    /**
     * Returned as a short because an unsigned byte runs from 0 to 255, beyond the range of byte.
     */
    public short readUInt8() throws IOException {
        return getUInt8();
    }

    public int readUInt16() throws IOException {
        return getUInt16();
    }

    /**
     * Gives the same value as readUInt16 under a second name: 0 to 65,535 in an int.
     */
    public int readUnsignedShort() throws IOException {
        return getUInt16();
    }

    public int readInt() throws IOException {
        return getInt32();
    }

    /**
     * A long holds the unsigned range 0 to 4,294,967,295; readUInt32 returns the same value.
     */
    public long readUnsignedInt() throws IOException {
        return getUInt32();
    }

    public short readInt16() throws IOException {
        return getInt16();
    }

    public int readInt32() throws IOException {
        return getInt32();
    }

    public long readUInt32() throws IOException {
        return getUInt32();
    }

    public long readInt64() throws IOException {
        return getInt64();
    }

    /**
     * Reads count bytes as a string in the platform's default charset.
     */
    public String readString(int count) throws IOException {
        return getString(count);
    }
}
