/*
 * Reuses all of PlainPreferences' handling of the file and its values and changes only the stream
 * the file is written through. That stream wraps the raw file output in EncryptedPrefsCache's
 * encrypting stream.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Preferences whose file is written through the device-bound cipher of
 * {@link EncryptedPrefsCache}, which also reads it back.
 */
public class EncryptedPreferences extends PlainPreferences {

    public EncryptedPreferences(File file, @Nullable Map<String, Object> values, Context context) {
        super(file, values, context);
    }

    /**
     * Closing the returned stream writes the final cipher block.
     */
    @Override
    public OutputStream openOutput(FileOutputStream out) throws IOException {
        // The context field comes from PlainPreferences; the encrypting stream writes into out.
        return EncryptedPrefsCache.encryptStream(context, out);
    }
}
