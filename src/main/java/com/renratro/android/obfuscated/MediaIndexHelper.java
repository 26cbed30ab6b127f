/*
 * Runs a MediaScanner pass over the device's photos and videos, keeping no state besides the
 * context it was built with.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the app's file records and device counts up to date with what is on the device, for
 * example after space was freed: a scan of the photos and videos drops the records of files that
 * are gone and counts again what is left.
 */
public class MediaIndexHelper {

    public final Logger logger = LoggerFactory.getLogger(MediaIndexHelper.class);
    public final Context context;

    public MediaIndexHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Scans the device's photos and videos. A failed scan is only logged; the next sync scans
     * again.
     */
    @WorkerThread
    public void refreshIndex() {
        // Sized for the two types added below.
        List<MediaType> types = new ArrayList<>(2);
        types.add(MediaType.Photo);
        types.add(MediaType.Video);
        try {
            // The scan runs on the calling thread; an IOException stops it and is only logged, so
            // refreshIndex never throws it.
            new MediaScanner(context).scan(types, false);
        } catch (IOException e) {
            logger.warn("Refreshing the media index failed", e);
        }
    }
}
