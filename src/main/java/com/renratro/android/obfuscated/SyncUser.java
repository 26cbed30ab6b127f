/*
 * Static helpers over Environment and StatFs. They return the path of the shared pictures folder
 * and of the data partition, and answer size queries through openStatFs, which accepts paths not
 * created yet.
 */
package com.renratro.android.obfuscated;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the user's synced media is kept on the device, and how much room the device's storage
 * has.
 */
public final class SyncUser {

    /**
     * The folder under which media restored from the cloud is kept: the shared pictures folder,
     * so that restored photos and videos stay on the device and show in other apps too.
     */
    public static String getStorageRoot() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * The path of the device's internal data partition.
     */
    public static String getInternalStoragePath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * The size in bytes of the internal data partition.
     */
    public static long getInternalTotalSize() {
        return getTotalSize(getInternalStoragePath());
    }

    /**
     * The size in bytes of the partition holding the path, or 0 when it cannot be read.
     */
    public static long getTotalSize(String path) {
        StatFs statFs = openStatFs(path);
        // 0 stands for an unreadable path, so a caller cannot tell it from a partition that
        // reports 0.
        return statFs != null ? statFs.getTotalBytes() : 0L;
    }

    /**
     * The bytes the app can still write on the partition holding the path, or 0 when it cannot be
     * read.
     */
    public static long getAvailableSize(String path) {
        StatFs statFs = openStatFs(path);
        return statFs != null ? statFs.getAvailableBytes() : 0L;
    }

    /**
     * StatFs needs a path that exists, so a folder not created yet is measured through the
     * nearest folder above it that does.
     */
    public static StatFs openStatFs(String path) {
        File file = new File(path);
        // Example: for Pictures/Backup/New where only Pictures exists, the loop stops at Pictures
        // and measures that folder's partition.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // Reached only when no folder on the way up exists, for example a relative path whose
        // first folder is missing.
        if (file == null) {
            return null;
        }
        try {
            return new StatFs(file.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private SyncUser() {
    }
}
