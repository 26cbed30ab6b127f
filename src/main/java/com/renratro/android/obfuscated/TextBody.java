/*
 * Plain-text body: the string is encoded with the given charset, UTF-8 by default, and labelled
 * e.g. "text/plain; charset=UTF-8".
 */
package com.renratro.android.obfuscated;

import java.io.UnsupportedEncodingException;

public class TextBody extends ByteArrayContent {

    public TextBody(final String text) throws UnsupportedEncodingException {
        this(text, "UTF-8");
    }

    /**
     * An unknown charset name makes getBytes throw UnsupportedEncodingException before anything is
     * built.
     */
    public TextBody(final String text, final String charset) throws UnsupportedEncodingException {
        super(text.getBytes(charset), "text/plain; charset=" + charset);
    }
}
