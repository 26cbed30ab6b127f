/*
 * Builds the list of local photos and videos that still need uploading by reconciling a local
 * media scan with paged account records fetched through a RemoteFileFetcher. fetchAccountFiles
 * runs the remote fetch on one background thread while it scans the device and fills
 * filesToUpload, then lets processFetchedFiles strike out or replace entries that the account
 * already holds. processFetchedFiles saves records to FileDatabase and sends local broadcasts in
 * batches of batchSize, for new items and for deletions. sync repeats only the remote half.
 * filesToUpload and hasBroadcast are shared by these methods across calls and threads.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AccountFileSync {
  public final Logger logger = LoggerFactory.getLogger(AccountFileSync.class);
  public final Context context;
  public final RemoteFileFetcher fetcher;
  public final LocalFileLookup localLookup;
  /**
   * Keyed by FileKeys.buildFileKey. It is synchronized because the background fetch can reach
   * processFetchedFiles, which writes this map, while the calling thread is filling it from the
   * scan.
   */
  public final Map<String, MediaFile> filesToUpload;
  public final String mediaDirectory;
  public final int batchSize;
  /**
   * Set by the first non-empty broadcast and never reset in this class. Once it is true,
   * fetchRemoteFiles stops processing each page as it arrives.
   */
  public boolean hasBroadcast;

  public AccountFileSync(Context context, RemoteFileFetcher fetcher) {
    this.hasBroadcast = false;
    this.context = context;
    this.fetcher = fetcher;
    // Serves as both the page size for fetcher calls and the broadcast batch size. It must be
    // positive, because processFetchedFiles divides by it with % and its catch turns the resulting
    // exception into a false return.
    this.batchSize = ((Integer) FileSyncSetting.FileBatchSize.getValue(this.context)).intValue();
    // The value is used only to build the MediaDownloader. That object's media directory becomes
    // the path prefix for records that have no local match.
    String userId = SyncUser.getStorageRoot();
    MediaDownloader downloader = new MediaDownloader(this.context, userId);
    this.mediaDirectory = downloader.getMediaDirectory();
    this.localLookup = new LocalFileLookup(this.context);
    this.filesToUpload = Collections.synchronizedMap(new HashMap());
  }

  @NonNull
  @WorkerThread
  public List<MediaFile> fetchAccountFiles() throws IOException {
    // Once a run has stored true, every later call returns an empty list at once, with no scan and
    // no fetch.
    if (((Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(this.context)).booleanValue()) {
      return Collections.emptyList();
    } else {
      final ArrayList<MediaFile> remoteFiles = new ArrayList<>();
      // A single worker is enough: only the remote fetch runs there, overlapping the local scan
      // done on the calling thread.
      ExecutorService backgroundPool = Executors.newSingleThreadExecutor();
      // Fetches the account records while the local scan runs; returns the failure, if any.
      Callable<Exception> fetchTask = new Callable<Exception>() {
        public Exception call() {
          Exception failure;
          try {
            logger.info("Getting account previous records..");
            // remoteFiles is written only on the worker thread. The calling thread reads it only
            // after fetchRecords.get() returns, and that call supplies the needed memory
            // visibility.
            remoteFiles.addAll(fetchRemoteFiles());
            failure = null;
          } catch (Exception exc) {
            failure = exc;
            logger.info("Exception while fetching account records. ", failure, new Object[0]);
          }
          return failure;
        }
      };
      Future<Exception> fetchRecords = backgroundPool.submit(fetchTask);
      // Saved first, because the status is set to FETCHING_ACCOUNT_RECORDS for the duration of the
      // work and always restored in the finally block.
      int prevServiceRunStatus = (Integer)SyncSetting.LatestSyncStartRequestResult.getValue(this.context);

      ArrayList<MediaFile> result;
      try {
        SyncSetting.LatestSyncStartRequestResult.setValue(this.context, SyncStartResults.FETCHING_ACCOUNT_RECORDS);
        Intent startIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");
        // The same intent is sent again after the fetched flag is stored, so listeners see both
        // the start and the end of the fetch.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(startIntent);
        List<MediaType> mediaTypes = new ArrayList(2);
        mediaTypes.add(MediaType.Photo);
        mediaTypes.add(MediaType.Video);
        MediaScanner scanner = new MediaScanner(this.context);
        scanner.scan(mediaTypes, false);
        List<MediaFile> scannedLocalFiles = scanner.getFilesToUpload();
        // Leftovers from a previous run are cleared before the map is refilled from this scan.
        this.filesToUpload.clear();

        for (MediaFile file : scannedLocalFiles) {
          // The key matches the one processFetchedFiles uses. An account record with the same key
          // therefore removes or replaces the scanned entry.
          this.filesToUpload.put(FileKeys.buildFileKey(file), file);
        }

        // Blocks until the remote fetch finishes. The task returns failures instead of throwing
        // them, so they are rethrown here and wrapped by the catch below, as are failures from
        // get() itself.
        Exception failure = fetchRecords.get();
        if (failure != null) {
          throw failure;
        }

        boolean applyResult = this.processFetchedFiles(remoteFiles);
        // Stores the processing result. After a false result the next call fetches again; after
        // true, later calls skip all the work.
        FileSyncSetting.AccountFileRecordsFetched.setValue(this.context, Boolean.valueOf(applyResult));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(startIntent);
        // The result is whatever is left: scanned local files with no account counterpart, plus
        // account records re-added because isForUpload() is true.
        result = new ArrayList<>(this.filesToUpload.values());
        this.filesToUpload.clear();
      } catch (Exception uncaughtException) {
        Exception lastException = uncaughtException;
        logger.error("Uncaught exception thrown while performing async fetch of account files. Wrapping this as an IOException", lastException, new Object[0]);
        throw new IOException(lastException);
      } finally {
        // Restored on success and on failure alike.
        SyncSetting.LatestSyncStartRequestResult.setValue(this.context, prevServiceRunStatus);

        try {
          // shutdownNow interrupts the worker if it is still running, for example when the scan
          // threw before get(). The wait is capped at five seconds, and an interruption is only
          // logged.
          backgroundPool.shutdownNow();
          backgroundPool.awaitTermination(5L, TimeUnit.SECONDS);
        } catch (InterruptedException exc) {
          logger.info("InterruptedException while completing async post of new files. ", exc, new Object[0]);
        }
      }

      return result;
    }
  }

  @WorkerThread
  public boolean sync() throws IOException {
    this.filesToUpload.clear();
    List<MediaFile> remoteRecords = this.fetchRemoteFiles();
    boolean processed = this.processFetchedFiles(remoteRecords);
    if (!this.filesToUpload.isEmpty()) {
      SyncNotifier.triggerSync(this.context, false);
    }

    return processed;
  }

  public final List<MediaFile> fetchRemoteFiles() throws IOException {
    String url = null;
    // Read before the filter branch below can overwrite it. The delta URL is therefore built from
    // the time of the previous filter call, not from this one.
    long lastCallTime = ((Long)FileSyncSetting.LastFilterCallTime.getValue(this.context)).longValue();
    String accountId = (String)DeviceSetting.AccountId.getValue(this.context);
    boolean useFilter = FileKeys.shouldCallFilter(this.context);
    // The filter URL is fixed for all pages. The delta URL is built once, on the first page, from
    // the stored lastCallTime and kept for all later pages.
    if (useFilter) {
      url = this.context.getString(StringResIds.api_sync_account_filter_url, new Object[]{accountId});
      FileSyncSetting.LastFilterCallTime.setValue(this.context, Long.valueOf(System.currentTimeMillis()));
    }

    boolean useDelta = !useFilter;
    ArrayList<MediaFile> files = new ArrayList<>(this.batchSize);
    String lastFileId = null;

    List<MediaFile> page;
    int size;
    do {
      if (useDelta && url == null) {
        url = this.context.getString(StringResIds.api_sync_account_delta_url, new Object[]{accountId, Long.valueOf(lastCallTime)});
      }

      // Pages through the records using the last fileId of the previous page as a cursor, starting
      // from null. Only an empty page ends the loop. Example: with batchSize 100 and pages of 100,
      // 100, 37 and 0 records, fetch is called four times and 237 records are seen.
      page = this.fetcher.fetch(url, lastFileId, this.batchSize);
      size = page.size();
      if (size > 0) {
        // Until the first broadcast, each page is processed as soon as it arrives. Later pages are
        // only collected.
        if (!hasBroadcast) {
          processFetchedFiles(page);
        }

        for (MediaFile file : page) {
          // Records without a file name are left out of the returned list, although the page above
          // may already have processed them.
          if (file.fileName == null) {
            continue;
          }
          files.add(file);
        }

        // The cursor comes from the raw page, so a record skipped for having no name still
        // advances it.
        lastFileId = page.get(size - 1).fileId;
      }
    } while (size > 0);

    return files;
  }

  /**
   * Returns true unless an exception escapes the loop. Records with an errorMessage are only
   * logged; each other record takes its local fields from a matching device copy, if one exists,
   * before being classified.
   */
  public final boolean processFetchedFiles(List<MediaFile> fetched) {
    ArrayList<MediaFile> files = new ArrayList<>(batchSize);
    ArrayList<MediaFile> deleteFiles = new ArrayList<>(batchSize);

    try {
      for (MediaFile f : fetched) {
        if (f.errorMessage != null) {
          logger.info(String.format(Locale.US, "Skipped account file: %s, fileId: %s, errorMessage: %s", f, f.fileId, f.errorMessage));
        } else {
          String fp = FileKeys.buildFileKey(f);
          MediaFile localMatch = this.localLookup.findMatch(f);
          if (localMatch != null) {
            f.id = localMatch.id;
            f.path = localMatch.path;
            f.thumbnailUploaded = localMatch.thumbnailUploaded;
            f.fileLocation = localMatch.fileLocation;
            f.tags = localMatch.tags;
            f.microVideoOffset = localMatch.microVideoOffset;
            // Two overrides follow. A pending account record whose local copy is on cloud becomes
            // INCOMPLETE; a trashed local copy then forces TRASHED, and that check runs second, so
            // it wins.
            if (f.isPending() && localMatch.isOnCloud()) {
              f.fileState = FileState.INCOMPLETE;
            }

            if (localMatch.isTrashed()) {
              f.fileState = FileState.TRASHED;
            }
          } else {
            // Not on the device: path is the media directory plus the account file id.
            f.path = mediaDirectory + f.fileId;
          }

          // Keep the local file operation if the local copy is trashed.
          if(localMatch != null && localMatch.isTrashed()) {
            f.fileOperation = localMatch.fileOperation;
          } else {
            f.fileOperation = FileOperation.None;
          }

          // A record is kept only if it is on cloud, is incomplete, or is trashed or deleted with
          // a positive id. Example: a trashed record with id 0 is skipped, while a trashed record
          // with id 42 continues to the deletion batch.
          if (!f.isOnCloud() && !f.isIncomplete() && ((!f.isTrashed() && !f.isDeleted()) || f.id <= 0)) {
              continue;
            }

          // Replaces the value copied from the local match.
          f.thumbnailUploaded = !f.isIncomplete();
          // Every kept record first removes the scanned entry with the same key. Only
          // upload-eligible records put an entry back, further below.
          filesToUpload.remove(fp);
          // Records that reach this point are trashed or deleted with a positive id.
          if (!f.isOnCloud() && !f.isIncomplete()) {
            deleteFiles.add(f);
            // Because the list is cleared after each flush, the count reaches exactly batchSize at
            // each flush. With batchSize 50, the 50th deletion triggers a broadcast.
            if (deleteFiles.size() % batchSize == 0) {
              broadcastFiles("com.renratro.android.home.intent.sync.action.SyncItemDeleted", deleteFiles);
              deleteFiles.clear();
              continue;
            } else {
              continue;
            }
          }

          if (f.isForUpload()) {
            filesToUpload.put(fp, f);
          }

          files.add(f);
          // Same batching as for deletions. Example: 120 kept records with batchSize 50 go out as
          // 50 and 50 here, and the last 20 go out after the loop.
          if (files.size() % batchSize != 0) {
            continue;
          }

          broadcastFiles("com.renratro.android.home.intent.sync.action.NewItemScanned", files);
          files.clear();
        }
      }

      if (files.size() > 0) {
        broadcastFiles("com.renratro.android.home.intent.sync.action.NewItemScanned", files);
      }

      if (deleteFiles.size() > 0) {
        broadcastFiles("com.renratro.android.home.intent.sync.action.SyncItemDeleted", deleteFiles);
      }

      return true;
    } catch (Exception e) {
      logger.info("Exception while processing fetched remote files", e, new Object[0]);
      return false;
    }
  }

  public final void broadcastFiles(String action, List<MediaFile> files) {
    // The files are saved to FileDatabase before the broadcast is sent.
    FileDatabase.getInstance(this.context).saveFiles(files);
    Intent intent = new Intent(action);
    intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
    // A copy is attached because callers clear their list as soon as this method returns.
    intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList(files));
    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    // Only a non-empty list sets the flag.
    if (!this.hasBroadcast && files.size() > 0) {
      this.hasBroadcast = true;
    }

  }

}
