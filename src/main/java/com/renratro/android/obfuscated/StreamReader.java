/*
 * Adapts metadata-extractor's com.drew.lang.StreamReader to ByteReaderBase: each override forwards
 * to the matching call on the wrapped reader, which tracks the position as bytes are consumed. The
 * underlying stream is only read forward, so there is no way to seek back.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;

/**
 * metadata-extractor's sequential reader over a stream, under the names the copied readers in this
 * package call. Bytes are read as they are asked for; nothing is read ahead.
 */
public class StreamReader extends ByteReaderBase {
    public final com.drew.lang.StreamReader stream;

    public StreamReader(InputStream stream) {
        this.stream = new com.drew.lang.StreamReader(stream);
    }

    @Override
    public long getPosition() {
        return stream.getPosition();
    }

    @Override
    public int available() {
        return stream.available();
    }

    @Override
    public byte readByte() throws IOException {
        return stream.getByte();
    }

    @Override
    public byte[] readBytes(int count) throws IOException {
        return stream.getBytes(count);
    }

    @Override
    public void readFully(byte[] buffer, int offset, int count) throws IOException {
        stream.getBytes(buffer, offset, count);
    }

    @Override
    public void skipExact(long n) throws IOException {
        stream.skip(n);
    }

    /**
     * skipExact goes to skip and this goes to trySkip, which reports through its result whether
     * all n bytes could be skipped where skip throws instead.
     */
    @Override
    public boolean skipBytes(long n) throws IOException {
        return stream.trySkip(n);
    }
}
