package com.renratro.android.obfuscated;

/**
 * Names shared by the code that encrypts data kept on the device.
 */
public class CipherConstants {
    /**
     * Key algorithm of the secret keys; the ciphers run it in CBC mode with PKCS5 padding.
     */
    public static final String ALGORITHM = "AES";
}
