/*
 * The check is a null test, a trim, and a match of the whole trimmed text against the platform's
 * email pattern.
 */
package com.renratro.android.obfuscated;

import android.util.Patterns;

import androidx.annotation.Nullable;

/**
 * Checks what the sign-in screens take as an email address.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    /**
     * True for text that has the form of an email address, such as "name@example.com". Spaces
     * around it are allowed, since EmailNormalizer removes them before the address is used; null
     * and empty text are not valid.
     */
    public static boolean isValid(@Nullable CharSequence email) {
        if (email == null) {
            return false;
        }
        String trimmed = email.toString().trim();
        return !trimmed.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(trimmed).matches();
    }
}
