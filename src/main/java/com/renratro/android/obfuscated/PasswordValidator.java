/*
 * Validates a char array in one pass. A null or too short array fails at once, and so does any
 * white space character; otherwise letters and digits are tallied. Characters that are neither,
 * such as symbols, are allowed but count toward neither rule.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Checks a password against the rules the account service sets for new and existing accounts.
 */
public final class PasswordValidator {

    private PasswordValidator() {
    }

    /**
     * True for a password of at least pin_length_min characters that holds at least one letter
     * and one digit and no white space. The password is taken as characters, so callers need not
     * keep it in a String.
     */
    public static boolean isValid(@Nullable char[] password, @NonNull Context context) {
        // The minimum is read from an integer resource on every call.
        int minLength = context.getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.pin_length_min);
        if (password == null || password.length < minLength) {
            return false;
        }

        boolean hasLetter = false;
        boolean hasDigit = false;
        for (char c : password) {
            if (Character.isWhitespace(c)) {
                return false;
            }
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }
        }
        // For example, "123456" fails because it has no letter, and "ab 12" fails on the space
        // whatever the minimum length is.
        return hasLetter && hasDigit;
    }
}
