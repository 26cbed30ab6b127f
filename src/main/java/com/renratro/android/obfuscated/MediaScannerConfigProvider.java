/*
 * Builds the list of absolute folder paths to scan: the camera folder first, when its path is
 * absolute, then each SD-card path from the resource array that exists as a directory. Each path
 * appears at most once.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Works out the folders the MediaScanner scans itself, besides the system's media index: media
 * that lies there may never be indexed, so it would not be backed up otherwise.
 */
public class MediaScannerConfigProvider {

    public static final Logger logger = LoggerFactory.getLogger(MediaScannerConfigProvider.class);

    public final Context context;

    public MediaScannerConfigProvider(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The absolute paths of the folders to scan: the folder the app's own camera saves to, which
     * lies outside the media index and may not exist yet, and each of the known SD-card folders
     * (the known_sd_card_paths array) that exists on this device. A folder is scanned without its
     * subfolders.
     */
    @NonNull
    public List<String> getConfig() {
        List<String> scanRoots = new ArrayList<>();

        // Without external storage the camera folder has no absolute path, and there is nothing
        // to scan there.
        File cameraDirectory = BaseCameraFeature.getPhotoDirectory(context);
        if (cameraDirectory.isAbsolute()) {
            scanRoots.add(cameraDirectory.getAbsolutePath());
        }

        // Paths are compared in their absolute form, so an entry that repeats another, or names
        // the camera folder, is added only once. Entries that do not exist or are plain files are
        // skipped.
        for (String path : context.getResources().getStringArray(ResourceIds3.known_sd_card_paths)) {
            File directory = new File(path);
            if (directory.isDirectory() && !scanRoots.contains(directory.getAbsolutePath())) {
                scanRoots.add(directory.getAbsolutePath());
            }
        }

        logger.debug("Media scan roots: %s", scanRoots);
        // The list is empty when there is no absolute camera folder and none of the listed folders
        // exists.
        return scanRoots;
    }
}
