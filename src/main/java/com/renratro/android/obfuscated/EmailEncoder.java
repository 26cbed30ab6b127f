package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns an email address into a secret for accounts that sign in through a social login and so
 * have no password of their own. The value is keyed with a random key made once per run of the
 * app, so it cannot be worked out from the address alone.
 */
public final class EmailEncoder {

    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private EmailEncoder() {
    }

    /**
     * Returns the HMAC-SHA256 of the address under the run's key as 64 upper-case hex characters.
     * The address is lower-cased first, so the letter case it was typed in does not matter.
     */
    @NonNull
    public static String encode(@NonNull String email) {
        byte[] digest;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            digest = mac.doFinal(email.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Every Java platform has to provide HmacSHA256.
            throw new IllegalStateException(e);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return hex.toString();
    }
}
