/*
 * A single transformation that typed addresses pass through before they are stored or compared; it
 * does not check the form of the address.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Brings a typed email address to the form the account is kept under.
 */
public final class EmailNormalizer {

    private EmailNormalizer() {
    }

    /**
     * Removes the spaces around the text and lower-cases it, so " Name@Example.com" gives
     * "name@example.com". A phone number typed in the same field comes back unchanged apart from
     * the spaces around it. Callers compare the result with what was typed to see whether it
     * needs correcting.
     */
    @NonNull
    public static String normalize(@NonNull String input) {
        // Locale.US keeps the lower-casing the same whatever the device language is.
        return input.trim().toLowerCase(Locale.US);
    }
}
