/*
 * Capitalises the first character of every word in a single pass over the name and copies every
 * other character unchanged, so the output always has the input's length.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

/**
 * Shows a person's name the way it reads best in a title or a name field: each word starts with
 * a capital letter and the rest is kept as typed, so "anna maria" reads "Anna Maria" and "McKay"
 * stays "McKay".
 */
public final class NameFormatter {

    /**
     * A null name gives an empty text.
     */
    public static String format(@Nullable String name) {
        if (name == null) {
            return "";
        }
        StringBuilder formatted = new StringBuilder(name.length());
        boolean wordStart = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            formatted.append(wordStart ? Character.toUpperCase(c) : c);
            // A word starts after any whitespace or a hyphen, so "jean-luc" becomes "Jean-Luc"; a
            // character without an upper-case form, such as a digit, stays as it is.
            wordStart = Character.isWhitespace(c) || c == '-';
        }
        return formatted.toString();
    }
}
