/*
 * Hashes a file's bytes with MD5 by streaming them through a 64 KiB buffer, and returns the
 * 16-byte digest as 32 lower-case hex characters.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The fingerprint of a media file: the MD5 of its content in lower-case hex. A file's record
 * carries the fingerprint taken when it was found, so a copy downloaded later, or found again
 * under another path, can be told to be the same content.
 */
public final class FileFingerprints {

    /**
     * Reads the whole file, so it is slow for a large video; call it off the main thread.
     */
    @NonNull
    @WorkerThread
    public static String compute(@NonNull File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is reported as IOException, so callers handle only one
            // exception type.
            throw new IOException(e);
        }
        InputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[0x10000];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Only the bytes read are hashed, because the last read usually fills only part of
                // the buffer.
                digest.update(buffer, 0, count);
            }
        } finally {
            input.close();
        }

        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest.digest()) {
            // The mask turns a negative byte into a value from 0 to 255: byte -1 becomes 255 and
            // prints as "ff". Locale.US keeps ASCII digits on any device.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private FileFingerprints() {
    }
}
