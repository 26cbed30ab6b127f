/*
 * A static helper that turns text into a fixed-length SHA-256 hex string; the same text always
 * gives the same string.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Hashes identifiers before they leave the device, so that a hardware serial or Android ID is
 * never sent as it is but still gives the same value on every call.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * @return the SHA-256 digest of the UTF-8 text as 64 lower-case hex digits
     */
    @NonNull
    public static String hash(@NonNull String text) {
        byte[] digest;
        try {
            // Encoding with UTF-8 rather than the default charset keeps the digest the same on
            // every device.
            digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide SHA-256.
            throw new IllegalStateException(e);
        }

        // SHA-256 yields 32 bytes, so 64 characters of capacity fits the result exactly.
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff" instead of a
            // sign-extended value. %02x pads, so 10 prints as "0a". Locale.US keeps the digits
            // ASCII.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }
}
