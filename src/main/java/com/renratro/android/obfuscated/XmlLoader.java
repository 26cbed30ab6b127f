package com.renratro.android.obfuscated;

import java.io.InputStream;

public class XmlLoader {
  public static ParseResult parseXml(InputStream istr) {
    final ParseResult parseResult = new ParseResult();
    // The wrapper fills parseResult as reading proceeds; the filled object is returned.
    MetadataReaderHelper.read(istr, new ResultHandler(parseResult));
    return parseResult;
  }
}
