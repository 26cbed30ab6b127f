/*
 * Wraps a byte array as a request body. Its length is the array length and its content type is
 * whatever was given, which is null with the one-argument constructor. writeTo writes the whole
 * array and flushes without closing the stream.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayContent implements RequestBody {
    public String contentType;
    public byte[] data;

    public ByteArrayContent(byte[] data) {
        this.data = data;
    }

    public ByteArrayContent(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    @Override
    public long getContentLength() {
        return this.data.length;
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(this.data);
        out.flush();
    }
}
