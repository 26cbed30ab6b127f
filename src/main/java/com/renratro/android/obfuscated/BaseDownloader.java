/*
 * Runs a batch of file downloads on a fixed thread pool and keeps two progress views of it.
 * enqueue creates the pool and the ProgressTracker2 when they are needed, adds the file's size to
 * the totals and submits a DownloadTask. The subclass implements download for one file and
 * awaitCompletion to collect the futures. Each task checks time, cancellation and free space,
 * calls download with one retry, and records success or marks the file skipped in FileDatabase.
 * shutdown and onOperationsFinished end the batch and reset the shared state.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.DeviceStorageExceededException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs the downloads of a batch of files on a thread pool, the way FileSyncOperation runs
 * uploads. Each queued file becomes a task that yields an Exception, or null when the file was
 * downloaded or had to be skipped; the subclass downloads one file and gathers the results.
 *
 * The tasks report each file's bytes to the sync's progress observable as operation 1, which is
 * what the download dialog follows, and the batch's overall progress to the tracker in progress.
 */
public abstract class BaseDownloader {

    /**
     * The operation downloads report their progress events under; backups report 0.
     */
    public static final int OPERATION_DOWNLOAD = 1;

    /**
     * getClass names the logger after the concrete subclass, not after BaseDownloader.
     */
    public final Logger logger = LoggerFactory.getLogger(this.getClass());
    public final Context context;

    /**
     * Whether the copies the full-screen viewer keeps of cloud files stay in its cache when their
     * download fails. Without caching they are removed, so a later attempt fetches them afresh.
     * A download that succeeds always moves the copy to the file's place.
     */
    public final boolean isCachingEnabled;

    /**
     * The number of files downloaded at once; read when the first file of a batch is queued.
     */
    public int parallelism;

    /**
     * The time a batch may take, or 0 for no limit. Files whose turn comes later are not started,
     * and the batch ends as cancelled.
     */
    public long timeoutMillis;

    /**
     * One future per queued file, in queue order. A task's part number is its index here, and the
     * list's size is the file count given to the tracker.
     */
    public final List<Future<Exception>> futures = new ArrayList<>();
    public final ProgressTracker progress = new ProgressTracker();
    public ProgressTracker2 transferTracker;
    public ExecutorService executor;
    /**
     * Sum of fileSize over every file queued in the batch; onOperationsFinished sets it back to 0.
     */
    public long bytesQueued;

    public BaseDownloader(@NonNull Context context, boolean isCachingEnabled) {
        this.context = context;
        this.isCachingEnabled = isCachingEnabled;
        // The thread count is read from the FileOperationThreadCount setting at construction; the
        // cast expects that setting to hold an Integer.
        this.parallelism = (Integer) FileSyncSetting.FileOperationThreadCount.getValue(context);
    }

    /**
     * Downloads one file, telling the listener the bytes written so far. Returns false when the
     * file cannot be had and is skipped; throws RetryOperationException when another attempt may
     * succeed.
     */
    public abstract boolean download(MediaFile mediaFile, ProgressTracker.Listener progressListener) throws IOException;

    /**
     * Waits for the queued files and returns true when none failed; ends with shutdown and
     * onOperationsFinished.
     */
    public abstract boolean awaitCompletion() throws IOException, GeneralSecurityException;

    public void enqueue(@NonNull MediaFile mediaFile) {
        // A pool stopped by shutdown is replaced here. Math.max keeps a setting of 0 or less from
        // reaching newFixedThreadPool, which rejects it.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(Math.max(1, parallelism));
        }
        // The tracker has to exist before the task is built, since the DownloadTask constructor
        // copies it.
        if (transferTracker == null) {
            transferTracker = new ProgressTracker2(Math.max(1, parallelism));
            transferTracker.setSessionId(OPERATION_DOWNLOAD);
        }
        bytesQueued += mediaFile.fileSize;
        // futures.size() before the add is the new task's zero-based part number, so the third
        // file queued gets part 2.
        futures.add(executor.submit(new DownloadTask(mediaFile, futures.size())));
        // The totals include every file queued so far, as the upload side does.
        transferTracker.setChunkConfig(futures.size(), bytesQueued);
        logger.debug("File [" + mediaFile.fileName + "] queued for download.");
    }

    /**
     * Interrupts running downloads and drops queued ones, then waits up to 15 seconds for them to
     * stop. Being interrupted while waiting is only logged.
     */
    public void shutdown() {
        if (executor == null || executor.isTerminated()) {
            return;
        }
        try {
            // shutdownNow interrupts running tasks and removes queued ones unstarted, so call and
            // its finally block never run for those.
            executor.shutdownNow();
            executor.awaitTermination(15L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.warn("InterruptedException while stopping downloads. ", e);
        }
    }

    /**
     * Called once per batch after the pool is shut down, even when the batch failed. It clears
     * the batch, so the downloader can take the next one.
     */
    public void onOperationsFinished(boolean hasErrors) {
        // futures.size() is read before the clear, so the count covers the whole batch.
        logger.info((hasErrors ? "Downloads finished with errors: " : "Downloads finished: ") + futures.size() + " files.");
        futures.clear();
        bytesQueued = 0L;
        progress.reset();
        // Dropping the tracker makes the next enqueue create a fresh one; tasks still running keep
        // their own reference.
        transferTracker = null;
    }

    /**
     * Downloads one file, trying once more when the download asks for it: with a fresh url when
     * the storage refused the old one, as it does once a url has expired.
     */
    public class DownloadTask implements Callable<Exception> {

        public MediaFile mediaFile;
        public final int part;

        /**
         * The batch's tracker, kept by the task since the downloader drops it once the batch ends.
         */
        public final ProgressTracker2 tracker;
        public long bytesReported;

        public DownloadTask(@NonNull MediaFile mediaFile, int part) {
            this.mediaFile = mediaFile;
            this.part = part;
            // Copies the downloader's current tracker, so enqueue must set it before creating the
            // task.
            this.tracker = transferTracker;
        }

        @Override
        public Exception call() {
            boolean downloaded = false;
            // Creates or reuses the file's entry, sized by fileSize; it is reset before each
            // attempt.
            ProgressTracker2.ProgressEntry entry = tracker.getOrCreateEntry(mediaFile, mediaFile.fileSize);
            try {
                // The checks run in order: the batch deadline, then a sync-wide cancel, then free
                // space. Each throws an exception that call returns rather than propagates.
                if (progress.isOverdue()) {
                    throw new FileDownloadCancelException("No time left to download " + mediaFile.fileName);
                }
                SyncScheduler.getInstance().throwIfCancelled("Download cancelled before " + mediaFile.fileName);
                // The whole file size must fit: a 500 MB file with 499 MB free under the storage
                // root ends with DeviceStorageExceededException.
                if (SyncUser.getAvailableSize(SyncUser.getStorageRoot()) < mediaFile.fileSize) {
                    throw new DeviceStorageExceededException("No room on the device for " + mediaFile.fileName);
                }

                boolean retried = false;
                // Runs at most twice: a second RetryOperationException is rethrown, and any other
                // exception leaves the loop at once.
                while (true) {
                    // Progress restarts from zero in both the entry and bytesReported, so a retry
                    // does not count the first attempt's bytes twice.
                    entry.resetProgress();
                    bytesReported = 0L;
                    try {
                        downloaded = download(mediaFile, createListener(entry));
                        break;
                    } catch (RetryOperationException e) {
                        if (retried) {
                            throw e;
                        }
                        retried = true;
                        Throwable cause = e.getCause();
                        // A status from 400 to 499, for example 403, means the url was refused, so
                        // a new url is fetched and saved before the retry. A 5xx status or any
                        // other cause retries with the same url.
                        if (cause instanceof AmazonException && ((AmazonException) cause).getHttpStatusCode() >= 400
                                && ((AmazonException) cause).getHttpStatusCode() < 500) {
                            logger.info("Refreshing the url of file " + mediaFile.fileName + " and trying again.");
                            mediaFile = new RemoteFileFetcher(context).refreshUrl(mediaFile);
                            // Saving the refreshed file keeps the database in step with the url
                            // that the retry uses.
                            FileDatabase.getInstance(context).updateFile(mediaFile);
                        } else {
                            logger.info("Trying the download of file " + mediaFile.fileName + " again.");
                        }
                    }
                }

                if (downloaded) {
                    tracker.completeEntry(mediaFile);
                } else {
                    // The file is gone from the cloud, so it is no longer waiting for a download.
                    logger.info("File " + mediaFile.fileName + " could not be downloaded; it is skipped.");
                    mediaFile.fileOperation = FileOperation.None;
                    FileDatabase.getInstance(context).updateFile(mediaFile);
                }
                // Both a download and a skip return null, so only returned exceptions mark a file
                // as failed.
                return null;
            } catch (Exception e) {
                // Every exception, a cancel included, becomes the future's value instead of being
                // thrown, so Future.get does not wrap it in an ExecutionException.
                return e;
            } finally {
                // downloaded is still false when a check failed, an exception escaped, or the file
                // was skipped, and all three cases take this branch.
                if (!downloaded) {
                    tracker.notifyProgress(2, mediaFile, null);
                    if (!isCachingEnabled) {
                        MediaDownloader.DownloadUtils.deleteTempFile(context, mediaFile);
                    }
                }
            }
        }

        /**
         * Hands the bytes written to the batch tracker and, as the growth since the last report,
         * to the file's progress entry.
         */
        @NonNull
        public final ProgressTracker.Listener createListener(@NonNull final ProgressTracker2.ProgressEntry entry) {
            return new ProgressTracker.Listener() {
                @Override
                public void onProgress(long bytesWritten) {
                    progress.update(part, mediaFile.fileSize, bytesWritten);
                    // A repeated or smaller count adds nothing; reports of 100 and then 250 add
                    // 100 and then 150 to the entry.
                    if (bytesWritten > bytesReported) {
                        entry.addProgress(bytesWritten - bytesReported);
                        bytesReported = bytesWritten;
                    }
                }
            };
        }
    }
}
