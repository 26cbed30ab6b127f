/*
 * Runs one backup pass of device photos and videos. runSync either scans the device and queues a
 * cloud trash job, or filters a supplied list by the selected media types. backupFiles then drops
 * repeated file keys, enqueues files that already have a file id, and groups the rest into
 * batches. postFiles fills in time zone, location and tags for each batch, posts it, and uses the
 * server's reply to store, enqueue, mark and save each file. backupWithRetry is the entry point:
 * it keeps its arguments so an HTTP 507 can rerun the pass with batches of two. The fields below
 * carry state across these calls and across retries.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.exception.CloudStorageExceededException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.http.CloudTrashService;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileSyncBackup {

	public final Logger logger = LoggerFactory.getLogger(getClass());
	public final LocalFileLookup mediaStore;
	public final BackupUploader uploadQueue;
	public final RemoteFileFetcher backupService;
	public final MediaScanner trashManager;
	public final Context context;
	public final FileDatabase syncDb;
	/**
	 * File keys from FileKeys.buildFileKey seen during this object's life. Only the small-batch
	 * retry clears them, so a second pass on the same object treats already-seen files as
	 * duplicates.
	 */
	public final Set<String> seenKeys;
	public List<MediaType> mediaTypes;
	/**
	 * backupWithRetry first sets this to its argument, then resetPendingLists replaces it with the
	 * files batched in the current pass. A 507 retry reruns on that list.
	 */
	public List<MediaFile> pendingFiles;
	/**
	 * Files the server reported as restricted during the current pass. backupFiles logs them at
	 * the end, even after an exception.
	 */
	public List<MediaFile> restrictedFiles = new ArrayList<>();
	/**
	 * Read from FileSyncSetting.FilePostBatchSize, and set to 2 after the first 507. It must be
	 * positive, because backupFiles takes batch.size() modulo it.
	 */
	public int batchSize;
	/**
	 * While true, the first POST goes out as soon as two files are batched. It is cleared once and
	 * is not reset per pass.
	 */
	public boolean smallBatchPending = true;
	/**
	 * Set only when a 507 arrives while batchSize is already 2. backupWithRetry rethrows it after
	 * runSync returns.
	 */
	public CloudStorageExceededException storageExceeded = null;

	public FileSyncBackup(Context context, RemoteFileFetcher backupService,
									SyncNotificationManager tracker) {

		// Only the application context is kept, so this long-lived object does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
		this.mediaStore = new LocalFileLookup(this.context);
		this.uploadQueue = new BackupUploader(this.context, true);
		this.backupService = backupService;
		this.trashManager = new MediaScanner(this.context);
		this.syncDb = FileDatabase.getInstance(context);
		this.batchSize = FileSyncSetting.FilePostBatchSize.getValue(context);
		this.seenKeys = new HashSet<>();
		logger.debug(String.format(Locale.US, "File Batch Size for Backup is: %d", batchSize));
		logger.debug("[SYNC] FileSyncBackup started.");
	}

	/**
	 * Check for New Files Since Last Request and Attempts Backup of Those Files
	 *
	 * @return true if backups are in progress
	 */
	public boolean runSync(List<MediaType> mediaTypes, @Nullable List<MediaFile> newFiles) throws IOException,
							   GeneralSecurityException {
		// The stored start-request result is restored in finally. The BACKUP_RUNNING value written
		// during the scan therefore lasts only for this call, even if it throws.
		int savedResult = SyncSetting.LatestSyncStartRequestResult.getValue(context);
		try {
			Intent startIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");

			List<MediaFile> filesToUpload = newFiles;

			// A null or empty list triggers a full device scan and remote trashing. A non-empty
			// list skips both.
			if ((filesToUpload == null) || filesToUpload.isEmpty()) {
				// set the start request result code to BACKUP_RUNNING while scanning
				SyncSetting.LatestSyncStartRequestResult.setValue(context, SyncStartResults.BACKUP_RUNNING);
				LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);

				// scan of new files
				trashManager.scan(mediaTypes, true);

				// trash files that have been removed from the device
				trashRemoteFiles();

				filesToUpload = trashManager.getFilesToUpload();
			} else {
				// Preserve the ordering but only include the media types that are selected
				Iterator<MediaFile> mediaFileIterator = filesToUpload.iterator();
				// The caller's list is filtered in place. For example, with mediaTypes [Photo],
				// the list [photo, video, photo] becomes [photo, photo]. Files that are neither
				// photo nor video are kept.
				while (mediaFileIterator.hasNext()) {
					MediaFile nextFile = mediaFileIterator.next();
					if ((nextFile.isPhoto() && !mediaTypes.contains(MediaType.Photo)) || (nextFile.isVideo()
											  && !mediaTypes.contains(MediaType.Video))) {
						mediaFileIterator.remove();
					}
				}
			}

			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
									 "com.renratro.android.home.intent.sync.action.ScanBeforeUploadDone"));

			// Log for debugging.
			if (filesToUpload.size() > 0) {
				// filesToUpload is never null here, because a null newFiles is replaced by the
				// scan result.
				MediaFileTags.logFilesToBeUploaded(context, filesToUpload);
			}

			// uploads new files
			backupFiles(filesToUpload);

			LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);
			// A cancellation throws here before the result is computed. The call returns true only
			// when files were selected, awaitResults() returns true and MediaScanner.hasFileIds()
			// is false.
			ScanLogger.getInstance().throwIfCancelled("File Sync cancelled before uploading files!");

			// indicates that we started a background upload successfully
			return (filesToUpload.size() > 0) && uploadQueue.awaitResults() && !MediaScanner.hasFileIds();

		} finally {
			// restore the previous start request result
			SyncSetting.LatestSyncStartRequestResult.setValue(context, savedResult);
		}
	}

	/**
	 * Entry point. It stores its arguments so postFiles can rerun the pass after a 507, and it
	 * always shuts the upload executor down afterwards.
	 */
	public final boolean backupWithRetry(List<MediaType> mediaTypes, @Nullable List<MediaFile> newFiles)
												   throws IOException, GeneralSecurityException {

		boolean started;
		// Save the current files so we can retry if the insufficient storage error occurs
		this.mediaTypes = mediaTypes;
		this.pendingFiles = newFiles;
		try {

			started = runSync(mediaTypes, newFiles);

			// backupFiles swallows CloudStorageExceededException, so a final 507 only surfaces
			// through this field, after runSync has finished.
			if (storageExceeded != null) {
				MediaFileTags.logFailBackup(context);
				CloudStorageExceededException ex = storageExceeded;
				throw ex;
			}

		} finally {
			// Runs on success and on every exception. A nested retry also reaches it, before the
			// outer pass has finished.
			uploadQueue.shutdownExecutor();
		}

		return started;
	}

	public final void postBatch(List<MediaFile> pendingUploads) throws IOException {
		// With queue set to true, every file the server marks for upload is also enqueued.
		postFiles(pendingUploads, true);
	}

	public final void trashRemoteFiles() {
		// gets the list of deleted file-ids
		List<MediaFile> toTrash = new ArrayList<>(trashManager.getTrashedFiles());

		//If there are no files, we don't need to send the call
		if (toTrash.size() == 0) {
			return;
		}
		logger.info(String.format(Locale.US, "Trashing %d files in server..", toTrash.size()));

		// enqueue the cloud trash job
		JobIntentService.enqueueWork(context, CloudTrashService.class, 10101, new Intent
							 (context, CloudTrashService.class));


	}

	public final void backupFiles(List<MediaFile> files) throws IOException {

		FileKeys.sortByCreationDateDesc(files);

		// prepare batches for upload
		List<MediaFile> batch = new ArrayList<>(batchSize);
		List<MediaFile> duplicates = new ArrayList<>(0);
		// reset the pending and restricted lists
		resetPendingLists();

		try {
			for (MediaFile file : files) {

				// skip this file if it has already been seen
				// duplicate files which would otherwise be queued twice
				String key = FileKeys.buildFileKey(file);
				// Set.add returns false for a key already present. Such a file is marked as a
				// duplicate, never posted, and saved to the database after the loop.
				boolean unique = seenKeys.add(key);
				if (!unique) {
					file.setAsDuplicate();
					logger.debug(String.format("File [%s] is a duplicate. Saving a copy in the DB", file.path));
					duplicates.add(file);
					continue;
				}

				// files that already have a file id are queued directly
				if (file.fileId != null) {
					uploadQueue.enqueue(file);
					continue;
				}

				// backup media id
				batch.add(file);
				pendingFiles.add(file);

				// batch for upload
				if (batch.size() % batchSize == 0) {
					ScanLogger.getInstance().throwIfCancelled("Sync cancelled while POSTing files " +
										  "for backup");
					postBatch(batch);
					batch.clear();
					// the first POST uses a batch of two
				} else if (smallBatchPending && (batch.size() % 2 == 0)) {
					ScanLogger.getInstance().throwIfCancelled("Sync cancelled while POSTing files " +
										  "for backup");
					postBatch(batch);
					batch.clear();
					smallBatchPending = false;
				}
			}

			// Duplicates are written and broadcast as one list. The boolean extra marks the
			// payload as a list.
			if (duplicates.size() > 0) {
				FileDatabase.getInstance(context).updateFiles(duplicates);
				Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
				intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
				intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem",
										new ArrayList<MediaFile>(duplicates));

				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}

			// post remaining media ids
			if (batch.size() > 0) {
				ScanLogger.getInstance().throwIfCancelled("Sync cancelled while POSTing files for backup");
				postBatch(batch);
			}

		} catch (CloudStorageExceededException e) {
			// The exception was already stored in storageExceeded, so backupWithRetry can rethrow
			// it.
			logger.debug("[SYNC] CloudStorageExceededException! ");
		} finally {

			if (restrictedFiles.size() > 0) {
				// log the skipped files
				MediaFileTags.logFilesSkipped(context, restrictedFiles);
			}
		}


	}

	public final void postFiles(List<MediaFile> toUpload, boolean queue) throws IOException {
		try {
			// get focal length information
			float[] focalLengths = LocationExtractor.getFocalLengths(context);

			// iterate through all files
			for (MediaFile mediaFile : toUpload) {

				// Default the time zone.
				if (mediaFile.timeZone == null) {
					mediaFile.timeZone = TimeZoneUtils.getDefault();
				}

				if (mediaFile.isOnDevice()) {
					// extract location
					if ((mediaFile.fileLocation != null) && (mediaFile.fileLocation.formattedAddress
						== null)) {
						// Runs only while formattedAddress is null, and the database is updated at
						// once, so each location is geocoded a single time.
						LocationExtractor.reverseGeocode(context, mediaFile.fileLocation);
						syncDb.updateFile(mediaFile);
					}

					// extract tags
					if (mediaFile.tags == null) {
						// Tags are built only when the list is null. An existing list, even an
						// empty one, is never rebuilt.
						mediaFile.tags = new ArrayList<>();

						// check for a selfie tag
						if ((focalLengths != null) && LocationExtractor.isSelfie(context, mediaFile,
												 focalLengths)) {
							mediaFile.tags.add(context.getString(StringResIds.selfie_tag_name));
						}

						// use the album name if necessary
						File file = new File(mediaFile.path);
						String albumName = file.getParentFile().getName();
						// Files in the folder whose name matches gallery_folder_name, ignoring
						// case, get no album tag. Any other parent folder name becomes a tag.
						if (!albumName.equalsIgnoreCase(context.getString(StringResIds.gallery_folder_name))) {
							mediaFile.tags.add(albumName);
						}

						// check if the file is in the favorites list
						if (FavoriteStore.getInstance().contains(mediaFile.id)) {
							mediaFile.tags.add(context.getString(StringResIds.explore_tag_favorites));
							// The favorite entry is removed once it becomes a tag. The store is
							// saved only after a successful POST.
							FavoriteStore.getInstance().remove(mediaFile.id);
						}
					}

					if (mediaFile.isMotionPhoto) {
						// The motion tag is checked separately from the block above, so it is also
						// added to tags that already existed. The contains check keeps it from
						// appearing twice.
						String motionTag = context.getString(StringResIds.motion_photo_tag_name);
						if (!mediaFile.tags.contains(motionTag)) {
							mediaFile.tags.add(motionTag);
						}
					}
				}
			}

			// execute a batch post
			List<MediaFile> postedFiles = backupService.post(toUpload);

			// From here on the server's reply, not toUpload, drives the work. The reply is sorted
			// the same way before processing.
			FileKeys.sortByCreationDateDesc(postedFiles);

			// update stored metadata
			List<MediaFile> updatedMedias = new ArrayList<>(postedFiles.size());
			LocalFileLookup fileLookup = new LocalFileLookup(context);
			for (MediaFile postedMedia : postedFiles) {
				// check for invalid file
				if (postedMedia.errorMessage != null) {
					logger.debug(String.format("File [%s] included in POST but server returned error "
							   + "message [%s].", postedMedia.path, postedMedia.errorMessage));

					// check for key reason
					if (postedMedia.isTrashed() || postedMedia.isDeleted() || postedMedia
									.isRestricted() || fileLookup.isStale(postedMedia)) {
						// Trashed or deleted files get no further operation and are broadcast as
						// deleted. Restricted or stale files lose their file id and become
						// RESTRICTED or COMPLETE. Other errors fall through unchanged.
						if (postedMedia.isTrashed() || postedMedia.isDeleted()) {
							postedMedia.fileOperation = FileOperation.None;
							Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
							intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", postedMedia);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

						} else {
							postedMedia.fileId = null;
							postedMedia.fileOperation = FileOperation.None;
							postedMedia.fileState = postedMedia.isRestricted() ? FileState.RESTRICTED :
											 FileState.COMPLETE;

							if (postedMedia.fileState == FileState.RESTRICTED) {
								restrictedFiles.add(postedMedia);
							}

							Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
							intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", postedMedia);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}

						logger.debug(String.format("File [%s] was cloud deleted or is a duplicate. Saving a" +
								   " copy in DB with MediaFile = NULL", postedMedia.path));
					}
				}

				// queue for uploading
				if (postedMedia.isForUpload()) {

					// store the file locally before it is uploaded
					mediaStore.store(postedMedia);

					//This will add the file to upload queue
					if (queue) {
						// Files marked for upload are always stored locally, but they are enqueued
						// only when queue is true.
						logger.debug(String.format("File [%s] queued for upload.", postedMedia.path));
						uploadQueue.enqueue(postedMedia);
					}
				}

				// Every reply entry, including those with errors, goes into the single database
				// update below.
				updatedMedias.add(postedMedia);
			}

			// batch update the database
			syncDb.updateFiles(updatedMedias);

			// persist the favorites store
			FavoriteStore.getInstance().save();

		} catch (HttpStatusException ex) {

			// check for insufficient storage response
			if (ex.getStatus() == 507) {

				// check the current batch size
				if (batchSize == 2) {

					// throw the exception
					throw storageExceeded = new CloudStorageExceededException("Cloud Storage Exceeded during " +
												  "Post!!");

				} else if ((mediaTypes != null) && (pendingFiles != null)) {

					// HTTP 507 at batch size 2 is final and stored before it is thrown. Otherwise
					// the pass reruns with batches of two and this 507 is consumed. If mediaTypes
					// or pendingFiles is null, neither branch runs and the method returns
					// normally.
					logger.debug("[SYNC] FileSyncBackup, switching to small batch size: ");

					// attempt to retry backup with a small batch size; the files are posted again, not
					// taken for duplicates of themselves
					batchSize = 2;
					// Keys are cleared so the resubmitted files are posted again instead of being
					// taken for duplicates of themselves.
					seenKeys.clear();
					try {
						// A CloudStorageExceededException from the rerun is not caught here, so it
						// propagates out of postFiles.
						backupWithRetry(mediaTypes, pendingFiles);
					} catch (GeneralSecurityException e) {
						logger.warn("[SYNC] GeneralSecurityException: " + e);
					}

				}

			} else {
				// Statuses other than 507 propagate unchanged.
				throw ex;
			}

		}

	}

	public void resetPendingLists() {
		pendingFiles = new ArrayList<>();
		restrictedFiles = new ArrayList<>();
	}
}
