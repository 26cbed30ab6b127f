/*
 * Runs file transfers concurrently on a fixed thread pool, while subclasses supply the transfer
 * itself through transferFile. Callers enqueue MediaFiles, each becoming a FileOperationTask whose
 * future is kept, and then call awaitResults. awaitResults waits on the futures in order,
 * propagates the first failure, and always shuts the pool, notifies onFinished and clears the
 * queue. The task, this class and ProgressTracker2 share state: the task loops over attempts,
 * refreshing transfer URLs and retrying, and reports progress to the shared tracker.
 */
package com.renratro.android.obfuscated;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.CallSuper;

import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class FileSyncOperation {
    public final Context context;
    public final ContentResolver contentResolver;
    public final LocalFileLookup fileUploader;
    public ExecutorService executor;
    public final ProgressTracker2 transferTracker;
    /**
     * In FileOperationTask.call, a value of 2 disables the URL refresh step; enqueue also hands
     * this value to the tracker.
     */
    public int batchSize;
    public int threadCount;
    public final List<Future<Exception>> futures;
    public final boolean retryEnabled;
    public long bytesQueued;
    public final Logger logger = LoggerFactory.getLogger(this.getClass());

    public FileSyncOperation(Context context, boolean retryEnabled) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.fileUploader = new LocalFileLookup(context);
        this.futures = new ArrayList();
        // The thread count comes from FileSyncSetting. A value of 0 or less throws before the
        // tracker or the pool exists.
        this.threadCount = this.readThreadCount();
        if (this.threadCount <= 0) {
            throw new IllegalStateException("operation thread should be 1 or more!!");
        } else {
            this.transferTracker = new ProgressTracker2(this.threadCount);
            this.executor = Executors.newFixedThreadPool(this.threadCount);
            this.retryEnabled = retryEnabled;
        }
    }

    @CallSuper
    public void enqueue(MediaFile media) {
        // awaitResults shuts the pool down, so a batch enqueued afterwards needs a fresh pool.
        if (this.executor.isTerminated()) {
            this.executor = Executors.newFixedThreadPool(this.threadCount);
        }

        this.transferTracker.setSessionId(this.batchSize);
        this.bytesQueued += media.fileSize;
        this.futures.add(this.executor.submit(new FileSyncOperation.FileOperationTask(media)));
        // The tracker receives the running file count and byte total; for example, files of 100
        // and 300 bytes give 2 and 400.
        this.transferTracker.setChunkConfig(this.futures.size(), this.bytesQueued);
        this.logger.debug("File [" + media.fileName + "] queued for transmit.");
    }

    public abstract boolean transferFile(MediaFile file, ProgressTracker2.ProgressEntry entry) throws GeneralSecurityException, IOException;

    public int readThreadCount() {
        return (Integer)FileSyncSetting.FileOperationThreadCount.getValue(this.context);
    }

    /**
     * shutdownNow interrupts running tasks, and this then waits up to 15 seconds. An interruption
     * during the wait is only logged.
     */
    public void shutdownExecutor() {
        try {
            if (this.executor.isTerminated()) {
                return;
            }

            this.executor.shutdownNow();
            this.executor.awaitTermination(15L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            this.logger.warn("InterruptedException while completing operation. ", e);
        }

    }

    public void onFinished(boolean hasErrors) {
    }

    /**
     * Returns true only when no task reported an error. Example: with three futures where the
     * second returns an IOException, the first get succeeds and the second rethrows. The third is
     * never awaited, and the finally block interrupts it and calls onFinished(true).
     */
    public boolean awaitResults() throws IOException, GeneralSecurityException {
        boolean hasErrors = false;
        this.transferTracker.setChunkConfig(this.futures.size(), this.bytesQueued);

        try {
            Iterator<Future<Exception>> iterator = this.futures.iterator();

            while (iterator.hasNext()) {
                Future<Exception> future = iterator.next();

                try {
                    // Tasks return their failure instead of throwing it, so it is rethrown here to
                    // route it through the catch clauses below. IO and security errors propagate
                    // as they are, and any other exception is wrapped in IOException.
                    Exception ex = future.get();
                    if (ex != null) {
                        hasErrors = true;
                        throw ex;
                    }
                } catch (IOException e) {
                    throw e;
                } catch (GeneralSecurityException e) {
                    throw e;
                } catch (InterruptedException | ExecutionException e) {
                    this.logger.warn("[InterruptedException | ExecutionException] while completing operation. ", e);
                } catch (Exception e) {
                    hasErrors = true;
                    this.logger.error("Uncaught exception thrown while performing operation. Wrapping this as an IOException", e);
                    throw new IOException(e);
                }
            }
        } finally {
            // Cleanup runs on success or failure: remaining tasks are stopped, the outcome goes to
            // onFinished, and the count and bytes reset for the next batch.
            this.shutdownExecutor();
            this.onFinished(hasErrors);
            this.futures.clear();
            this.bytesQueued = 0L;
        }

        return !hasErrors;
    }

    /**
     * One task per queued file. retryCount caps IO retries at five across all attempts for this
     * file.
     */
    public class FileOperationTask implements Callable<Exception> {
        public MediaFile file;
        public final RemoteFileFetcher transferHelper;
        public int retryCount = 0;

        public FileOperationTask(MediaFile file) {
            this.file = file;
            this.transferHelper = new RemoteFileFetcher(FileSyncOperation.this.context, true);
        }

        @Override
        public Exception call() throws Exception {
            try {
                boolean retry = false;
                boolean refreshURL = false;

                while (true) {
                    // Each attempt reuses the same tracker entry, and the entry is flagged once a
                    // retry is under way.
                    ProgressTracker2.ProgressEntry entry = FileSyncOperation.this.transferTracker.getOrCreateEntry(this.file, this.file.fileSize);
                    entry.setFlagged(retry);
                    // Fetch a fresh transfer URL when it was rejected, has expired or is missing.
                    if (FileSyncOperation.this.batchSize != 2 && (refreshURL || FileKeys.isLocatorExpired(this.file) || this.file.isForDownload() && !this.file.isUrlForGet() || this.file.isForUpload() && (!this.file.isUrlForPut() && !this.file.isUrlForPost()))) {
                        // Downloads get a refreshed GET URL, and other files get an upload URL.
                        // The updated file is stored through LocalFileLookup.update.
                        this.file = this.file.isForDownload() ? this.transferHelper.refreshUrl(this.file) : this.transferHelper.fetchUploadUrl(this.file);
                        FileSyncOperation.this.fileUploader.update(this.file);
                    }

                    // Progress restarts at zero for each attempt.
                    entry.resetProgress();
                    boolean finished = true;
                    boolean transferred = false;

                    try {
                        transferred = FileSyncOperation.this.transferFile(this.file, entry);
                    } catch (RetryOperationException retryException) {
                        Throwable targetException = retryException.getCause();
                        if (targetException != null && retryException.getCause() instanceof AmazonException) {
                            int amazonHttpErrorCode = ((AmazonException) retryException.getCause()).getHttpStatusCode();
                            // A RetryOperationException allows one retry. On the first attempt, an
                            // AmazonException with HTTP 400 to 499 also forces a URL refresh, and
                            // other causes just retry. For example, a 403 is followed by a refresh
                            // and a retry, and a second 403 skips the file by recording its id
                            // with MediaScanner.
                            if (amazonHttpErrorCode >= 400 && amazonHttpErrorCode < 500 && !retry) {
                                refreshURL = true;
                                finished = false;
                                FileSyncOperation.this.logger.info("Retrying and refreshing url due amazon http " + amazonHttpErrorCode + " for file: " + this.file);
                            } else if (retry) {
                                refreshURL = false;
                                finished = true;
                                FileSyncOperation.this.logger.warn(String.format("Unrecoverable AmazonException. File [%s] will be skipped on this sync.", this.file.fileName), retryException);
                                MediaScanner.addFileId(this.file.fileId);
                            } else {
                                refreshURL = false;
                                finished = false;
                                FileSyncOperation.this.logger.info("Retrying file: " + this.file);
                            }
                        } else if (retry) {
                            refreshURL = false;
                            finished = true;
                            FileSyncOperation.this.logger.warn(String.format("Retry of file operation failed. File [%s] will be skipped on this sync.", this.file.fileName), retryException);
                            MediaScanner.addFileId(this.file.fileId);
                        } else {
                            finished = false;
                            refreshURL = false;
                            FileSyncOperation.this.logger.info("Retrying file: " + this.file);
                        }
                    } catch (FileNotFoundException fne) {
                        FileSyncOperation.this.logger.warn(String.format(Locale.US, "%s does not exists. Probably deleted before performing this operation", this.file.path), fne);
                        MediaScanner.addFileId(this.file.fileId);
                    } catch (IOException ioException) {
                        // Non-retryable IO failures escape to the outer catch and become the
                        // task's result.
                        if (!this.shouldRetry(ioException)) {
                            throw ioException;
                        }
                        refreshURL = false;
                        finished = false;
                    } finally {
                        // Runs on every failed attempt, including one whose exception is about to
                        // propagate, and reports status 2 for the file.
                        if (!transferred) {
                            FileSyncOperation.this.transferTracker.notifyProgress(2, this.file, null);
                        }
                    }

                    if (transferred) {
                        FileSyncOperation.this.transferTracker.completeEntry(this.file);
                        return null;
                    }
                    // A false return from transferFile without an exception ends the task here,
                    // without completeEntry.
                    if (finished) {
                        return null;
                    }
                    // Every later attempt counts as a retry, so a second RetryOperationException
                    // skips the file.
                    retry = true;
                }
            } catch (Exception e) {
                // The exception is returned rather than thrown, so awaitResults reads it as the
                // future's value.
                return e;
            }
        }

        public final boolean shouldRetry(IOException e) {
            if (!(e instanceof SyncCancelledException) && !(e instanceof FileDownloadCancelException) && ConnectivityUtils.isConnected(FileSyncOperation.this.context)) {
                // The post-increment allows five retries: counts 0 to 4 pass and become 1 to 5,
                // and at 5 the check fails. Cancellations and lost connectivity never retry.
                boolean retryConfirmed = 5 > this.retryCount++;
                if (retryConfirmed) {
                    try {
                        FileSyncOperation.this.logger.warn("File Sync operation failed due to: ", e);
                        FileSyncOperation.this.logger.warn("retrying operation in 5 seconds.. retry count: " + this.retryCount);
                        // A fixed five-second pause comes before each retry. If the pause is
                        // interrupted, the retry still goes ahead.
                        Thread.sleep(5000L);
                    } catch (InterruptedException e1) {
                        FileSyncOperation.this.logger.warn("[Retry] sleep interrupted", e1);
                    }
                }

                return retryConfirmed;
            } else {
                return false;
            }
        }
    }
}
