/*
 * Wraps the stream in a StreamReader, has PsdReader parse it into the metadata of a new
 * ParseResult, and returns that result.
 */
package com.renratro.android.obfuscated;

import java.io.InputStream;

public class XmpLoader {
  public static ParseResult parseXmp(InputStream stream) {
    ParseResult handler = new ParseResult();
    new PsdReader().parse(new StreamReader(stream), handler.metadata);
    return handler;
  }
}
