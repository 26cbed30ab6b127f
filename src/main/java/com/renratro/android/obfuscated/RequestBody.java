/*
 * Describes a request payload by its length and content type, with a method that writes its bytes
 * to an output stream.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {

  long getContentLength();

  String getContentType();

  void writeTo(OutputStream out) throws IOException;
}
