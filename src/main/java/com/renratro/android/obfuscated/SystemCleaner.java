/*
 * Empties a fixed set of app directories by walking each one depth first. clean picks the
 * directories, deleteContents lists one level, and delete recurses into subdirectories before
 * removing the entry itself. Only the listed top-level directories remain; everything under them,
 * nested folders included, is removed.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;

/**
 * Deletes the files the app keeps of an account's media and state outside its databases and
 * settings: the cache directories (image cache, downloaded notification pages), the temporary
 * copies of downloaded media, the generated thumbnails and the persisted objects. The log files
 * stay, so a reset can still be looked into.
 */
public final class SystemCleaner {
    public static final Logger logger = LoggerFactory.getLogger(SystemCleaner.class);

    /**
     * Directories under the app's files directory holding account data: MediaDownloader's
     * temporary copies and CloudSyncScheduler's thumbnails.
     */
    public static final String[] FILES_DIRECTORIES = {"temp", "thumbnails"};

    /**
     * The directories themselves are kept and only emptied, since other code expects them to
     * exist. A file that cannot be deleted is logged and the rest are still deleted.
     */
    public static void clean() {
        Context context = AppContextProvider.getAppContext();

        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String name : FILES_DIRECTORIES) {
            deleteContents(new File(context.getFilesDir(), name));
        }
        // ObjectFileCache's directory
        deleteContents(context.getDir("persistence", Context.MODE_PRIVATE));
    }

    /**
     * A missing directory, such as external storage that is not mounted, is skipped.
     */
    public static void deleteContents(File directory) {
        if (directory == null) {
            return;
        }
        // listFiles also returns null when the path is a plain file or cannot be read, so those
        // are skipped too.
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
        }
    }

    public static void delete(@NonNull File file) {
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a directory that still has entries.
            deleteContents(file);
        }
        // The exists check keeps a file that vanished by other means from being logged as a
        // failure.
        if (!file.delete() && file.exists()) {
            logger.warn("Unable to delete %s", file.getAbsolutePath());
        }
    }
}
