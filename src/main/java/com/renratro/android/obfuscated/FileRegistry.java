/*
 * Passes one path and its guessed mime type to MediaScannerConnection.scanFile, using the
 * application context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.media.MediaScannerConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Makes files the app writes into the shared media folders known to the system's media index,
 * so the gallery and other apps show them.
 */
public class FileRegistry {

    /**
     * Asks the system to index the file. This returns at once; the listener, if any, hears when
     * the file is indexed, with its content uri.
     */
    public void register(@NonNull Context context, @NonNull String filePath,
                         @Nullable MediaScannerConnection.OnScanCompletedListener listener) {
        String mimeType = MimeTypes.getMimeType(filePath);
        // When MimeTypes has no type for the path, passing null lets the scanner infer it from the
        // file extension. The application context avoids keeping an activity.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath},
                mimeType != null ? new String[]{mimeType} : null, listener);
    }
}
