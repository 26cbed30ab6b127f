/*
 * Derives an AES key and IVs and wraps streams in AES/CBC ciphers. An encrypted stream is laid out
 * as a 16-byte random IV in clear followed by the cipher text, so wrap(OutputStream) writes the IV
 * first and wrap(InputStream) reads it back before it builds its cipher. Both take the key from
 * getKey through the app context, so a stream decrypts only where the same key is derived.
 * createIv and createCipher serve callers that manage their own IVs.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's AES key, ciphers and IVs for data it keeps on the device: EncryptedSharedPreferences
 * uses the key, a cipher and salted IVs, and ObjectFileCache wraps its file streams here so the
 * cached objects are stored encrypted.
 */
public class StreamWrapper {
    /**
     * PKCS5 padding always adds 1 to 16 bytes to reach a whole block: 20 plain bytes become 32 and
     * 32 become 48. A stream from wrap(OutputStream) with 20 bytes written is therefore 16 IV
     * bytes plus 32 cipher bytes, 48 in all.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * AES works on 16-byte blocks, so every IV is 16 bytes.
     */
    public static final int IV_LENGTH = 16;

    /**
     * The key is the SHA-256 of the device's ANDROID_ID, so data encrypted on one device cannot be
     * read on another. A device that reports no ANDROID_ID uses the package name instead.
     */
    public static Key getKey(Context context) throws NoSuchAlgorithmException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = TextUtils.isEmpty(androidId) ? context.getPackageName() : androidId;
        // SHA-256 yields 32 bytes, so the SecretKeySpec holds a 256-bit AES key.
        return new SecretKeySpec(sha256(seed), "AES");
    }

    /**
     * Returns a new, uninitialised cipher. A Cipher keeps state between init and doFinal, so each
     * user needs its own.
     */
    public static Cipher createCipher() throws GeneralSecurityException {
        return Cipher.getInstance(TRANSFORMATION);
    }

    /**
     * The IV is the first 16 bytes of the SHA-256 of the salt, so the same salt always gives the
     * same IV and the same plain text always encrypts the same way. A null salt is treated as an
     * empty one.
     */
    public static byte[] createIv(String salt) throws NoSuchAlgorithmException {
        return Arrays.copyOf(sha256(salt == null ? "" : salt), IV_LENGTH);
    }

    /**
     * Decrypts a stream written through {@link #wrap(OutputStream)}: it first reads the 16-byte IV
     * that starts the stream. A stream shorter than that throws EOFException.
     */
    public static InputStream wrap(InputStream inputStream) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // readFully keeps reading until all 16 bytes are in, unlike a single read, so a stream
        // that delivers bytes in small pieces still yields the whole IV. The CipherInputStream
        // then starts exactly at the first byte of cipher text.
        new DataInputStream(inputStream).readFully(iv);

        Cipher cipher = createCipher();
        cipher.init(Cipher.DECRYPT_MODE, getKey(AppContextProvider.getAppContext()), new IvParameterSpec(iv));
        return new CipherInputStream(inputStream, cipher);
    }

    /**
     * Encrypts what is written to the stream. Each stream gets a random IV, written in clear
     * before the data. Closing the returned stream writes the final block, so it must be closed
     * for the data to be readable.
     */
    public static OutputStream wrap(OutputStream outputStream) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = createCipher();
        cipher.init(Cipher.ENCRYPT_MODE, getKey(AppContextProvider.getAppContext()), new IvParameterSpec(iv));
        // The IV is written to the underlying stream before the CipherOutputStream exists, so it
        // reaches the output unencrypted, where wrap(InputStream) expects it.
        outputStream.write(iv);
        return new CipherOutputStream(outputStream, cipher);
    }

    public static byte[] sha256(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
