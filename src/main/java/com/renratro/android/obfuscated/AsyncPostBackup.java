/*
 * Runs a first backup that uploads files while the media scan is still going. The scan calls
 * duplicateListener once per file, which either records the file as a duplicate or buffers it and
 * hands full batches to a single-thread executor as UploadTask jobs. runSync then submits the
 * leftover batch and blocks in awaitUploads, which walks the collected futures in submission order
 * and rethrows the first batch failure as an IOException. Both paths shut the executor down at the
 * end, so one instance serves one runSync; a shut-down executor rejects later submits.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncPostBackup extends FileSyncBackup {
  /**
   * Called once per scanned file on the scanning thread. A file whose key is already in seenKeys
   * is marked as a duplicate, saved and broadcast, and is not queued. Any other file goes into
   * pendingFiles, which keeps every file for logging, and into pendingFiles2, the current batch
   * buffer.
   */
  public final MediaScanner.MediaFileListener duplicateListener = new MediaScanner.MediaFileListener() {
    @Override
    public void onFileScanned(@NonNull MediaFile mediaFile) {
      String key = FileKeys.buildFileKey(mediaFile);
      // Set.add returns false when the key is already present, so the first file with a given key
      // is uploaded and every later one is treated as a duplicate.
      if (!seenKeys.add(key)) {
        mediaFile.setAsDuplicate();
        FileDatabase.getInstance(context).saveFile(mediaFile);
        logger.debug(String.format("File [%s] is a duplicate. Saving a copy in the DB",
            mediaFile.path));

        // Broadcast a SyncItem updated.
        Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated").putExtra(
            "com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return;
      }

      // Because pendingFiles2 is cleared after each submit, "size % batchSize == 0" fires when the
      // buffer reaches exactly batchSize. With batchSize 10 and smallBatchPending set, files 1–2
      // go out as an early batch of two, then files 3–12 form a batch of ten, and so on.
      pendingFiles2.add(mediaFile);
      pendingFiles.add(mediaFile);
      if (pendingFiles2.size() % batchSize == 0) {
        // The batch is copied because the buffer is cleared on the next line while the task runs
        // later on the executor thread.
        futures.add(
            executor.submit(
                new UploadTask(new ArrayList<>(pendingFiles2))));
        pendingFiles2.clear();
      } else if (smallBatchPending && pendingFiles2.size() % 2 == 0) {
        futures.add(
            executor.submit(
                new UploadTask(new ArrayList<>(pendingFiles2))));
        pendingFiles2.clear();
        // Clearing the flag limits the early two-file batch to one per run.
        smallBatchPending = false;
      }
    }
  };

  /**
   * Holds the files scanned since the last submitted batch. The second field's capacity is only an
   * initial size hint.
   */
  public final List<MediaFile> pendingFiles2 = new ArrayList<>(batchSize);
  public final List<Future<Exception>> futures = new ArrayList<>(600/batchSize);
  /**
   * A single worker thread, so batches are posted one at a time in the order they were submitted,
   * while scanning continues on the caller's thread.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public AsyncPostBackup(Context context, RemoteFileFetcher fileFetcher, SyncNotificationManager notificationManager) {
    super(context, fileFetcher, notificationManager);
  }

  /**
   * Shutdown the pool executor
   */
  public final void shutdownExecutor() {
    // Does nothing once the executor has already terminated. Otherwise shutdownNow drops any
    // queued batches and interrupts the one running, then waits up to 15 seconds for it to stop.
    // An interrupt during that wait is only logged.
    try {
      if (executor.isTerminated()) {
        return;
      }
      executor.shutdownNow();// interrupt the running thread
      executor.awaitTermination(15, TimeUnit.SECONDS);

    } catch (InterruptedException e) {
      logger.warn("InterruptedException while completing async post of new files. ", e);
    }
  }

  /**
   * Records LatestSyncStartRequestResult, marks it BACKUP_RUNNING for the duration of the run, and
   * restores the old value in the finally block whether the run returns or throws. Uploads start
   * during trashManager.scanWithListener through duplicateListener. The result is true only when
   * all of the following hold: the uploads finished, uploadQueue.awaitResults() reports true,
   * MediaScanner has no file ids, and trashManager still lists files to upload. The && chain stops
   * at the first false test, so later checks are skipped.
   */
  @Override
  public boolean runSync(List<MediaType> types, @Nullable List<MediaFile> fileIds)
      throws IOException, GeneralSecurityException {
    // save the previous state
    int previousOperationState = SyncSetting.LatestSyncStartRequestResult.getValue(context);

    try {
      logger.debug("Performing first backup with async POST mechanism..");

      resetPendingLists();

      // Broadcast a sync started.
      SyncSetting.LatestSyncStartRequestResult.setValue(
          context,
          SyncStartResults.BACKUP_RUNNING
      );

      Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

      trashManager.scanWithListener(types, true, duplicateListener);

      // Broadcast a scan before upload done.
      LocalBroadcastManager.getInstance(context).sendBroadcast(
          new Intent("com.renratro.android.home.intent.sync.action.ScanBeforeUploadDone")
      );

      // Log the files to be uploaded.
      if (pendingFiles.size() > 0) {
        MediaFileTags.logFilesToBeUploaded(context, pendingFiles);
      }

      // Files after the last full batch stay in the buffer, for example the last 3 of 23 files
      // with batchSize 10. They are submitted here, before the wait starts.
      if (pendingFiles2.size()>0) {// add the pending files who comes after the last batch.
        futures.add(executor.submit(
            new UploadTask(pendingFiles2)));
      }

      // Broadcast a sync started.
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      // wait for all uploads to complete
      boolean completed = awaitUploads();
      // Report true only when there are still files to upload.
      if (completed && uploadQueue.awaitResults() && !MediaScanner.hasFileIds()
          && this.trashManager.getFilesToUpload().size() > 0) {
        return true;

      }
      return false;

    } finally {
      // set to the old state
      SyncSetting.LatestSyncStartRequestResult.setValue(
          this.context,
          previousOperationState
      );
      // Runs on both success and failure. After awaitUploads has already terminated the executor,
      // this call returns at once.
      shutdownExecutor();// shutdown after uploads done.

    }
  }

  /**
   * Wait for all the uploads to complete
   *
   * @return true once all uploads have been waited for
   */
  public final boolean awaitUploads() throws IOException {
    // Each future.get() blocks until its batch is done. A batch error arrives as a returned value
    // rather than a thrown one; it is rethrown inside the try so that the catch clauses below sort
    // it.
    try {

      for (Future<Exception> future : futures) {
        try {
          Exception exp = future.get();

          if (exp != null)
            throw exp;

        } catch (InterruptedException | ExecutionException e) {
          // Interruption or an ExecutionException is only logged, and the loop moves on to the
          // next batch.
          logger.warn("[InterruptedException | ExecutionException] while completing operation. ", e);

        } catch (IOException e) {
          throw e;

        } catch (Exception e) {
          // wrap any other failure as an IOException
          logger.error("Uncaught exception thrown while performing async post. Wrapping this as an IOException", e);
          // Any non-IO failure is wrapped, so callers only need to handle IOException. Leaving the
          // loop early this way means the finally block's shutdown cancels the batches that have
          // not run yet.
          throw new IOException(e);
        }
      }
    } finally {

      // Skipped files are logged whether the uploads succeeded or failed.
      if (restrictedFiles.size() > 0) {
        MediaFileTags.logFilesSkipped(context, restrictedFiles);
      }
      shutdownExecutor();// shutdown after uploads completed
    }
    // This point is reached only when no batch error was rethrown, so the method either returns
    // true or throws.
    return true;
  }

  /**
   * Upload task run on the executor; returns the exception thrown while posting the batch, or null.
   *
   * @see Callable
   */
  public class UploadTask implements Callable<Exception> {
    /**
     * Posts one batch. Any exception is returned rather than thrown, so awaitUploads receives the
     * original exception from get() instead of one wrapped in ExecutionException.
     */
    public final List<MediaFile> files;

    public UploadTask(List<MediaFile> files) {
      this.files = files;
    }

    @Override
    public Exception call() throws Exception {
      try {
        postBatch(files);
      } catch (Exception e) {
        return e;
      }
      return null;
    }
  }

}
