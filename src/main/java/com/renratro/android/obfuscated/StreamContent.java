/*
 * Request body that copies an input stream to the output in 8 KB chunks, with the length and
 * content type supplied separately.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamContent implements RequestBody {
    public InputStream stream;
    public long length;
    public String contentType;

    public StreamContent(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    @Override
    public long getContentLength() {
        // Reports the length given to the constructor; it is never measured from the stream.
        return length;
    }

    @Override
    public String getContentType() {
        // Stays null until setContentType is called.
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // 0x2000 is 8192 bytes; the stream is read until -1 and is neither reset nor closed here.
        byte[] buffer = new byte[0x2000];
        int cnt;
        while ((cnt = stream.read(buffer)) != -1) {
            out.write(buffer, 0, cnt);
        }
    }
}
