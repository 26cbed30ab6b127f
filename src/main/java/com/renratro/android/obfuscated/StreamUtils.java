/*
 * Reads an input stream to its end into a byte array, copying through a 1024-byte buffer.
 */
package com.renratro.android.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
  public static byte[] readAllBytes(InputStream inputStream) throws IOException {

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    byte[] buffer = new byte[1024];

    int len;
    // The loop ends only when read returns -1; the stream is left open.
    while ((len = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, len);
    }

    return outputStream.toByteArray();
  }
}
