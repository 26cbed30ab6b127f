/*
 * Looks through the app's external files folders for one on a mounted removable volume. It returns
 * the volume's root path cut from that folder, or null.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Finds the removable SD card, whose media the system may not have indexed yet.
 */
public final class SdCardLocator {

    /**
     * The root folder of the first mounted removable storage, for example "/storage/1A2B-3C4D",
     * or null when the device has none. It is derived from the app's own files folder on that
     * storage, which the system reports for every mounted volume.
     */
    @Nullable
    public static String getPath(Context context) {
        // One entry per volume, with the primary shared storage among them; the loop keeps only
        // the removable ones.
        File[] filesDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (File filesDir : filesDirs) {
            // A volume that is not mounted is reported as null.
            if (filesDir == null || !Environment.isExternalStorageRemovable(filesDir)
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(filesDir))) {
                continue;
            }

            // The files folder lies at <root>/Android/data/<package>/files.
            String path = filesDir.getAbsolutePath();
            // Example: "/storage/1A2B-3C4D/Android/data/<package>/files" finds the marker at index
            // 18 and gives "/storage/1A2B-3C4D". An index of 0, or no marker at all, yields no
            // root, and the next volume is tried.
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                return path.substring(0, index);
            }
        }
        return null;
    }

    private SdCardLocator() {
    }
}
