/*
 * Names the public storage folder that editor exports are saved in, wrapped in StorageDirectory so
 * a directory can be passed around as one value. DEFAULT is the only instance made here, and the
 * class itself cannot be instantiated.
 */
package com.renratro.android.obfuscated;

import android.os.Environment;

import androidx.annotation.NonNull;

/**
 * The public storage directories an editor export can be saved in, by the name
 * {@link Environment#getExternalStoragePublicDirectory(String)} takes.
 */
public final class StorageDirectories {

    /**
     * Where exports go when no directory is set: the camera's folder, beside the photos taken.
     */
    public static final StorageDirectory DEFAULT = new StorageDirectory(Environment.DIRECTORY_DCIM);

    private StorageDirectories() {
    }

    public static class StorageDirectory {
        @NonNull
        public final String path;

        public StorageDirectory(@NonNull String path) {
            this.path = path;
        }
    }
}
