package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.Writer;

/**
 * Translates escaped Unicode values of the form {@code \\u+\d\d\d\d} back to
 * Unicode. It supports multiple 'u' characters and will work with or without
 * the {@code +}.
 */
public class UnicodeUnescaper extends TextTranslator {

    /**
     * {@inheritDoc}
     */
    @Override
    public int translateUnicodeEscape(CharSequence input, int index, Writer out)
            throws IOException {
        if (input.charAt(index) == '\\' && index + 1 < input.length()
                && input.charAt(index + 1) == 'u') {
            // consume optional u's
            int i = 2;
            while (index + i < input.length() && input.charAt(index + i) == 'u') {
                i++;
            }

            if (index + i < input.length() && input.charAt(index + i) == '+') {
                i++;
            }

            // Exactly four characters are taken after the u's and the optional '+'. Any following
            // hex digits stay as plain text.
            if (index + i + 4 <= input.length()) {
                // Get 4 hex digits
                CharSequence unicode = input.subSequence(index + i, index + i + 4);

                try {
                    int value = Integer.parseInt(unicode.toString(), 16);
                    out.write((char) value);
                } catch (NumberFormatException nfe) {
                    // Non-hex characters in the four-character slot fail here instead of being
                    // passed through.
                    throw new IllegalArgumentException(
                            "Unable to parse unicode value: " + unicode, nfe);
                }
                return i + 4;
            } else {
                throw new IllegalArgumentException(
                        "Less than 4 hex digits in unicode value: '" + input.subSequence(index, input.length())
                                + "' due to end of CharSequence");
            }
        }
        return 0;
    }
}
