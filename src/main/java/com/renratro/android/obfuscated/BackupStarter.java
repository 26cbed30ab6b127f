/*
 * Works out how many media items are waiting for backup. It reads the photo and video backup
 * toggles, scans the enabled types with MediaScanner, broadcasts that the scan ran, and sums the
 * pending photo and video counts that are kept in SyncSetting.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade for scanning the enabled media types and counting the items pending backup.
 */
public class BackupStarter {

    public static Logger logger = LoggerFactory.getLogger(BackupStarter.class);

    /**
     * With both toggles off no scan runs and the result is 0. With photos on and videos off, only
     * Photo is passed to backupMediaTypes, and broadcast is true.
     */
    public static int backupEnabledMediaTypes(Context context) {
        int numPending = 0;

        boolean allowPhotos = SyncDeviceSetting.BackupPhotosEnabled.getValue(context);
        boolean allowVideos = SyncDeviceSetting.BackupVideosEnabled.getValue(context);
        List<MediaType> mediaTypesToBackup = new ArrayList<>(2);
        if (allowPhotos) {
            mediaTypesToBackup.add(MediaType.Photo);
        }
        if (allowVideos) {
            mediaTypesToBackup.add(MediaType.Video);
        }

        if (mediaTypesToBackup.size() > 0) {
            numPending = backupMediaTypes(context, mediaTypesToBackup, true);
        }

        return numPending;
    }

    public static int backupMediaTypes(
            Context context,
            List<MediaType> mediaTypes,
            boolean broadcast) {

        try {
            // Counts are read from settings only after this scan, so the numbers below reflect the
            // scan that just completed.
            new MediaScanner(context).scan(mediaTypes, false);
            if (broadcast) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("com.renratro.android.home.intent.sync.action.ScanForPendingBackupItemsPerformed")
                );
            }

            // Both settings are summed whatever types were passed in; for example, 4 pending
            // photos and 3 pending videos give 7.
            int numPendingPhotos = SyncSetting.NumberPendingPhotos.getValue(context);
            int numPendingVideos = SyncSetting.NumberPendingVideos.getValue(context);

            return numPendingPhotos + numPendingVideos;

        } catch (Exception e) {
            // Any failure during scan, broadcast or reading is logged, and the method returns 0,
            // the same value as when nothing is pending.
            logger.warn("Failed to get updated pending count", e);
        }

        return 0;
    }
}
