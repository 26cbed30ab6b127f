/*
 * One pass copies the name into a builder, then the result is trimmed and, if still longer than
 * MAX_LENGTH, cut and trimmed again.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Cleans a typed person name before it is stored and sent: control characters are dropped, runs
 * of spaces become one, and the name is cut to MAX_LENGTH characters.
 */
public final class NameSanitizer {

    public static final int MAX_LENGTH = 50;

    @NonNull
    public static String sanitize(@NonNull String name) {
        StringBuilder clean = new StringBuilder(name.length());
        boolean lastWasSpace = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Whitespace is tested before control characters, so a tab or newline, though both are
            // control characters, becomes a space instead of vanishing.
            if (Character.isWhitespace(c)) {
                // No space is written at the start or after another whitespace character, so "  a
                // \t b" becomes "a b".
                if (!lastWasSpace && clean.length() > 0) {
                    clean.append(' ');
                }
                lastWasSpace = true;
            } else if (!Character.isISOControl(c)) {
                clean.append(c);
                lastWasSpace = false;
            }
        }
        String result = clean.toString().trim();
        // The cut can end on a space, hence the second trim; the result may then be shorter than
        // MAX_LENGTH.
        return result.length() > MAX_LENGTH ? result.substring(0, MAX_LENGTH).trim() : result;
    }
}
