/*
 * Runs the media part of a sync. It fetches the account's remote file list, backs up the selected
 * media types when the direction is Backup, and then scans the SD card. mediaFlags selects photos,
 * videos or both, and the callback goes to the backup runner and is told whether to suspend. The
 * scan in syncMedia sits in a finally block, so it runs whether the backup succeeds or throws.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class MediaBackupTask implements SyncStep {
    public final SyncNotificationManager callback;
    public final Logger logger = LoggerFactory.getLogger(MediaBackupTask.class);
    public final int mediaFlags;

    public MediaBackupTask(int mediaFlags, @NonNull SyncNotificationManager callback) {
        this.mediaFlags = mediaFlags;
        this.callback = callback;
    }

    @Override
    public void scanSdCard(Context context) throws SyncCancelledException {
        try {
            scanMedia(context, true);
        } catch (SecurityException e) {
            this.logger.warn("SecurityException while scanning sdcard.Skipping the  scan process");
        }
    }

    @Override
    public void syncMedia(Context context, SyncDirection direction) throws GeneralSecurityException, IOException {
        RemoteFileFetcher remoteFileFetcher = new RemoteFileFetcher(context);
        try {
            AccountFileSync accountFileSync = new AccountFileSync(context, remoteFileFetcher);
            // The remote list is fetched for every direction, but only the Backup branch uses it.
            List<MediaFile> remoteFiles = accountFileSync.fetchAccountFiles();
            if (direction == SyncDirection.Backup) {
                // Stays empty when mediaFlags holds neither photo nor video; the backup still runs
                // with the empty list.
                List<MediaType> mediaTypes = new ArrayList<>(2);
                if (MediaTypeFlags.hasPhoto(this.mediaFlags)) {
                    mediaTypes.add(MediaType.Photo);
                }
                if (MediaTypeFlags.hasVideo(this.mediaFlags)) {
                    mediaTypes.add(MediaType.Video);
                }
                // An empty local file index takes the initial backup path.
                boolean completed = (FileDatabase.getInstance(context).getFileCount() == 0L ? new AsyncPostBackup(context, new RemoteFileFetcher(context, true), this.callback) : new FileSyncBackup(context, new RemoteFileFetcher(context, true), this.callback)).backupWithRetry(mediaTypes, remoteFiles);
                // The backup result goes straight to setSuspended; only a completed backup sets
                // FirstBackupDone.
                this.callback.setSuspended(completed);
                if (completed) {
                    FileSyncSetting.FirstBackupDone.setValue(context, true);
                }
            }
        } finally {
            scanMedia(context, false);
        }
    }

    /**
     * scanSdCard passes forceScan true and syncMedia passes false; returns quietly when
     * SdCardLocator finds no path.
     */
    public final void scanMedia(Context context, boolean forceScan) {
        String rootPath = SdCardLocator.getPath(context);
        if (rootPath == null) {
            this.logger.debug("No SD card found.");
            return;
        }
        this.logger.debug("Starting media scan by using MediaScannerConnection.");
        MediaScanner2.scanFolder(context, rootPath, forceScan);
    }
}
