/*
 * Adapts commons-text's translator contract to one abstract method: translate forwards each call
 * unchanged to translateUnicodeEscape, whose return value tells the library how many characters to
 * skip.
 */
package com.renratro.android.obfuscated;

import org.apache.commons.text.translate.CharSequenceTranslator;

import java.io.IOException;
import java.io.Writer;

/**
 * commons-text's {@link CharSequenceTranslator} under the name the copied unescaper in this package
 * extends: the library walks the input and calls {@link #translateUnicodeEscape} at each index.
 */
public abstract class TextTranslator extends CharSequenceTranslator {

    /**
     * Translates the escape that starts at index, if there is one, writing the result to out.
     *
     * @return the number of characters consumed, 0 when nothing was translated
     */
    public abstract int translateUnicodeEscape(CharSequence input, int index, Writer out)
            throws IOException;

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        // On a return of 0 the library copies the code point at index through unchanged and moves
        // on past it.
        return translateUnicodeEscape(input, index, out);
    }
}
