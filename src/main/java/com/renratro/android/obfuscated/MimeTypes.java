/*
 * Takes the extension of a path's last segment and asks Android's MimeTypeMap for its type.
 */
package com.renratro.android.obfuscated;

import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * MIME types of media files, told from their names.
 */
public final class MimeTypes {

    /**
     * The MIME type of the file's extension, for example "image/jpeg" for "/DCIM/a.JPG", or null
     * when the name has no extension or an unknown one. Only the part after the last dot of the
     * name counts, so dots in folder names do not.
     */
    @Nullable
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        // Without a slash, lastIndexOf gives -1, so the whole path is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name ending in a dot has an empty extension and gets null. A name like ".jpg" still
        // yields "jpg".
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        // Locale.US keeps lowercasing the same whatever the device locale.
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private MimeTypes() {
    }
}
