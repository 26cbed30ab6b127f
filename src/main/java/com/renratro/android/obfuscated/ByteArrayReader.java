/*
 * Reads in order from an in-memory byte array through one cursor, position, which each successful
 * read or skip moves forward. A read or skipExact that would pass the end throws EOFException and
 * leaves the cursor where it was. skipBytes instead stops at the end and reports this by returning
 * false.
 */
package com.renratro.android.obfuscated;

import java.io.EOFException;
import java.io.IOException;

public class ByteArrayReader extends ByteReaderBase {
    public final byte[] data;
    public int position;

    public ByteArrayReader(byte[]data, int position) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
        this.position = position;
    }

    public ByteArrayReader(byte[] data) {
        this(data, 0);
    }

    @Override
    public long getPosition() {
        return (long) this.position;
    }

    @Override
    public int available() {
        return this.data.length - this.position;
    }

    @Override
    public byte readByte() throws IOException {
        // When position equals data.length, no bytes remain, and available() returns 0.
        if (this.position >= this.data.length) {
            throw new EOFException("End of data reached.");
        }
        return this.data[this.position++];
    }

    @Override
    public byte[] readBytes(int count) throws IOException {
        // The check runs before any copy, so a failed read consumes nothing; for example, 3 bytes
        // left and count 4 throws with position unchanged.
        if (this.position + count > this.data.length) {
            throw new EOFException("End of data reached.");
        }
        byte[] bytes = new byte[count];
        System.arraycopy(this.data, this.position, bytes, 0, count);
        this.position += count;
        return bytes;
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        if (this.position + len > this.data.length) {
            throw new EOFException("End of data reached.");
        }
        // Copies into the caller's buffer from offset off, so b must have at least off + len
        // slots.
        System.arraycopy(this.data, this.position, b, off, len);
        this.position += len;
    }

    @Override
    public boolean skipBytes(long n) throws IOException {
        if (n < 0) {
            throw new IllegalArgumentException("n must be zero or greater.");
        }
        // Moves first and clamps after; for example, with length 10, position 8 and n 5, position
        // becomes 13, is reset to 10, and the method returns false.
        this.position = (int) (this.position + n);
        if (this.position <= this.data.length) {
            return true;
        }
        this.position = this.data.length;
        return false;
    }

    @Override
    public void skipExact(long n) throws IOException {
        if (n < 0) {
            throw new IllegalArgumentException("n must be zero or greater.");
        } else if (this.position + n > this.data.length) {
            throw new EOFException("End of data reached.");
        } else {
            this.position = (int) (this.position + n);
        }
    }
}
