/*
 * Extracts QuickTime atom metadata from a stream into the metadata of a new ParseResult, using the
 * library's QuickTimeReader and QuickTimeAtomHandler, and returns that result.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.quicktime.QuickTimeReader;
import com.drew.metadata.mov.QuickTimeAtomHandler;

import java.io.InputStream;

public class XmlLoader {
  public static ParseResult parseXml(InputStream istr) {
    final ParseResult parseResult = new ParseResult();
    QuickTimeReader.extract(istr, new QuickTimeAtomHandler(parseResult.metadata));
    return parseResult;
  }
}
