/*
 * Runs a batch of cloud downloads on one MediaDownloader under a time limit, waits for them to
 * finish, removes stale partial files and turns sync back on. All files are queued before the
 * wait, so the downloader holds the whole batch at once. Because sync is re-enabled in finally,
 * every way out of download, including an error or a cancel, leaves sync enabled.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the files the user asked for from the cloud into the shared media folder, where they
 * are added to the system's media index. The download was started with sync paused; once it is
 * over, sync may run again.
 */
public class CloudDownloader {

    public static final Logger logger = LoggerFactory.getLogger(CloudDownloader.class);

    /**
     * The time one run of the download service may take. The system stops such work after ten
     * minutes, so a file is not started when it could be cut off halfway.
     */
    public static final long DOWNLOAD_TIME_BUDGET = TimeUnit.MINUTES.toMillis(9);

    public final MediaDownloader downloader;

    /**
     * @param isCachingEnabled whether the viewer's cached copies of files that fail to download are
     *                         kept
     */
    public CloudDownloader(@NonNull Context context, boolean isCachingEnabled) {
        downloader = new MediaDownloader(context, SyncUser.getStorageRoot(), isCachingEnabled);
        // Set right after construction, so every download this instance starts uses the budget.
        downloader.timeoutMillis = DOWNLOAD_TIME_BUDGET;
    }

    /**
     * The downloader the transfers run on; shutting it down stops them.
     */
    @NonNull
    public BaseDownloader getTransferClient() {
        return downloader;
    }

    /**
     * Downloads the files and returns once all are done. A cancel ends it with a
     * FileDownloadCancelException, a full device with a DeviceStorageExceededException, and a
     * file that still fails after its retry with that file's failure.
     */
    @WorkerThread
    public void download(@NonNull List<MediaFile> mediaFiles) throws IOException, GeneralSecurityException {
        try {
            for (MediaFile mediaFile : mediaFiles) {
                downloader.enqueue(mediaFile);
            }
            // An empty list skips the wait and goes straight to the cleanup.
            if (!mediaFiles.isEmpty()) {
                downloader.awaitCompletion();
            }
            // Stale partial files of downloads that will not be resumed only take up room.
            downloader.deleteStalePartials(mediaFiles);
            logger.info("Downloaded " + mediaFiles.size() + " files from the cloud.");
        } finally {
            SyncScheduler.getInstance().setSyncEnabled(true);
        }
    }
}
