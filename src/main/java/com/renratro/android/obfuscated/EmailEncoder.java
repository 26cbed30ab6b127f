/*
 * Hashes the lower-cased address with SHA-256 and spells the 32 digest bytes as hex. Equal
 * addresses typed in any letter case therefore map to one stable string.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Turns an email address into a fixed secret for accounts that sign in through a social login
 * and so have no password of their own: the same address always gives the same value.
 */
public final class EmailEncoder {

    private EmailEncoder() {
    }

    /**
     * Returns the SHA-256 digest of the address as 64 upper-case hex characters. The address is
     * lower-cased first, so the letter case it was typed in does not matter.
     */
    @NonNull
    public static String encode(@NonNull String email) {
        byte[] digest;
        try {
            // Locale.US makes the lower-casing the same on every device, whatever the device
            // language is, for example Turkish with its dotted and dotless i.
            digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide SHA-256.
            throw new IllegalStateException(e);
        }

        // Each byte takes two hex characters, so a 32-byte digest fills the 64-character capacity
        // exactly.
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 prints as FF and not as a
            // sign-extended value; %02X pads, so 10 prints as 0A.
            hex.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return hex.toString();
    }
}
