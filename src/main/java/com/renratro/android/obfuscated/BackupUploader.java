/*
 * Uploads queued media files in two stages and reports upload analytics. transferFile sends the
 * original file through a progress-reporting stream and then the thumbnail. It saves a flag to the
 * database after each stage, so a retried file resumes where it stopped. Once both stages are
 * done, it marks the file complete on the server and locally, and may delete it from the device.
 * Its finally block updates counters shared across calls and the per-file duration map.
 * onFinished, run after the transfers, reports the leftover batch, whole-backup success, or a
 * pause for files still pending.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.ETagMismatchException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads media files and reports upload events.
 */
public class BackupUploader extends FileSyncOperation {

	/**
	 * Files uploaded since the last batch event; replaced by a fresh list after each 20-file
	 * report.
	 */
	public ArrayList<MediaFile> completedFiles;
	/**
	 * Each enqueued file mapped to its latest attempt time in milliseconds, 0 until transferFile
	 * finishes an attempt; the synchronized wrapper serializes single puts and gets.
	 */
	public final Map<MediaFile, Long> fileUploadDurations;
	public final MediaIndexer fileDeleter;
	public final BaseCameraFeature localMediaIndex;
	/**
	 * Counts files that ended on the cloud; reset only after a whole-backup success in onFinished.
	 */
	public int uploadedCount = 0;
	/**
	 * Counts attempts where the original was uploaded but the thumbnail was not.
	 */
	public int thumbnailPendingCount = 0;
	/**
	 * Summed durations of the files in the current batch, sent with each batch event.
	 */
	public long uploadTimeTotal = 0L;
	/**
	 * Backup uploader constructor.
	 *
	 * @param context      the context
	 * @param retryEnabled the retry flag passed to the base operation
	 */
	public BackupUploader(Context context, boolean retryEnabled) {
		super(context, retryEnabled);
		fileDeleter = new MediaIndexer(context);
		fileUploadDurations = Collections.synchronizedMap(new HashMap<MediaFile, Long>());
		completedFiles = new ArrayList<MediaFile>(20);
		batchSize = 0;
		localMediaIndex = new BaseCameraFeature(context);
	}

	@Override
	public void enqueue(MediaFile file) {
		// Seeding with 0 lets onFinished see the file even if no transfer attempt ever completes
		// for it.
		fileUploadDurations.put(file, 0L);
		super.enqueue(file);
	}

	/**
	 * Wraps one file in a list for the fetcher; on any failure the state goes back to PENDING
	 * before rethrowing, so the COMPLETE set by transferFile is never persisted when the server
	 * update fails.
	 */
	public final void updateServerFileState(@NonNull MediaFile mediaFile) throws IOException {
		RemoteFileFetcher fetcher = new RemoteFileFetcher(context);
		List<MediaFile> mediaFileList = new ArrayList<MediaFile>(1);
		mediaFileList.add(mediaFile);
		try {
			fetcher.updateStates(mediaFileList);
		} catch (Exception e) {
			logger.error("Error updating FileState on Server " + e);
			mediaFile.fileState = FileState.PENDING;
			throw e;
		}
	}

	@Override
	public boolean transferFile(MediaFile file, ProgressTracker2.ProgressEntry progress) throws GeneralSecurityException, IOException {
		logger.info("File [" + file.fileName + "] starting to upload.");
		long startTime = System.currentTimeMillis();
		InputStream inputStream = null;
		try {
			File localFile = new File(file.path);
			if (!localFile.exists())
				throw new FileNotFoundException();
			long fileSize = localFile.length();
			// The original is sent only once, because the flag is saved right after upload, so a
			// retry after a thumbnail failure skips this stage.
			if (file.isForUpload() && !file.originalMediaFileUploaded) {
				inputStream = contentResolver.openInputStream(Uri.fromFile(localFile));
				ProgressInputStream progressStream = new ProgressInputStream(
						inputStream,
						progress,
						file.fileName,
						progress.isFlagged(),
						retryEnabled);
				// Reassigning to the wrapper makes the finally block close the outer stream.
				inputStream = progressStream;
				new ThumbnailUploader(context, progressStream, fileSize, file.headers).upload(file);
				file.originalMediaFileUploaded = true;
				FileDatabase.getInstance(context).updateFile(file);
			}

			// Tried only when the server supplied both thumbnail URL and headers; a false result
			// leaves the flag unset, so the file stays incomplete and counts as thumbnail pending.
			if (!file.thumbnailUploaded &&
					file.thumbUrl != null &&
					file.thumbUploadHeaders != null) {
				if (new CloudSyncScheduler(context).uploadThumbnail(file)) {
					file.thumbnailUploaded = true;
					FileDatabase.getInstance(context).updateFile(file);
				}
			}
			// The state is set before the server call so the server receives COMPLETE; the
			// database write comes after it, so a failed server call leaves no completed record.
			if (file.originalMediaFileUploaded && file.thumbnailUploaded) {
				file.fileState = FileState.COMPLETE;
				updateServerFileState(file);
				file.fileOperation = FileOperation.None;
				FileDatabase.getInstance(context).updateFile(file);
				SyncSetting.LastFileUploadComplete.setValue(context, System.currentTimeMillis());

				// if the media came from camera feature, or user opted to delete file, delete it if it has been uploaded to cloud
				if ((localMediaIndex.isLocalMedia(file.path) || (Boolean) SyncDeviceSetting.DeleteFileAfterUpload.getValue(context)) &&
						file.isOnDevice()) {
					// Locking the shared deleter serializes deletions made through this uploader.
					synchronized (fileDeleter) {
						fileDeleter.deleteFromDevice(file);
					}
				}
			}

			// notify listeners that the sync item was updated
			final Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
			intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", file);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return true;
		} catch (FileNotFoundException nfe) {
			logger.debug("[BACKUP] File not found, delete from DB");
			ArrayList<MediaFile> fileArrayList = new ArrayList<MediaFile>(1);
			fileArrayList.add(file);
			FileDatabase.getInstance(context).deleteFiles(fileArrayList);
		} catch (AmazonException | ETagMismatchException e) {
			if (e instanceof AmazonException) {
				AmazonException aex = (AmazonException) e;
				final long duration = System.currentTimeMillis() - startTime;
				AnalyticsTracker.logApiCall(context,
						true,
						duration,
						aex.getHttpStatusCode(),
						aex.getErrorCode());
			}
			throw new RetryOperationException(e);
		} finally {
			logger.info("File [" + file.fileName + "] [" + file.fileState + "]");
			// Runs on success, early return and exception alike, so durations and counters cover
			// every attempt.
			long fileUploadDuration = System.currentTimeMillis() - startTime;
			fileUploadDurations.put(file, fileUploadDuration);
			if (file.isOnCloud()) {
				uploadTimeTotal += fileUploadDuration;
				completedFiles.add(file);
				uploadedCount++;
				logger.info("File [" + file.fileName + "]  upload Complete.");
			} else if (file.originalMediaFileUploaded && !file.thumbnailUploaded) {
				thumbnailPendingCount++;
			}
			// At 20, 40, … uploads the batch and its time are sent and reset; after 45 uploads,
			// events went out at 20 and 40, leaving 5 for onFinished. The size check stops a later
			// failed file, which leaves the count at 20, from resending an empty batch.
			if (uploadedCount > 0 && completedFiles.size() > 0 && uploadedCount % 20 == 0) {
				logger.info("Sending FileUploadCompleteEvent after uploading 20 files");
				MediaFileTags.logSuccessfulUpload(context, completedFiles, uploadTimeTotal);
				completedFiles = new ArrayList<>(20);
				uploadTimeTotal = 0L;
			}
			CursorUtils.closeQuietly(inputStream);
		}
		// Reached only through the missing-file branch.
		return false;
	}

	@Override
	public void onFinished(boolean hasError) {
		logger.info("finishOperation started: hasError: " + hasError);
		// An empty map means nothing was enqueued, so no event is sent.
		if (fileUploadDurations.isEmpty()) {
			logger.info("mFileUploadEvents is empty. finishOperation ended");
			return;
		}

		// When the count is a multiple of 20, the finally block already sent this batch.
		if (uploadedCount > 0 && completedFiles.size() > 0 &&
				uploadedCount % 20 != 0) {
			MediaFileTags.logSuccessfulUpload(context, completedFiles, uploadTimeTotal);
			completedFiles.clear();
		}

		// Success when uploaded plus thumbnail-pending files match the pending photo and video
		// settings; for example, 8 photos + 2 videos against 9 uploaded and 1 awaiting its
		// thumbnail gives 10 = 10.
		final int totalPendingFiles = (Integer) SyncSetting.NumberPendingPhotos.getValue(context)
				+ (Integer) SyncSetting.NumberPendingVideos.getValue(context);
		final int totalUploadedFiles = uploadedCount + thumbnailPendingCount;
		if (totalUploadedFiles > 0 && totalPendingFiles == totalUploadedFiles) {
			logger.info("Sending backup complete event after uploading all files");
			SyncSetting.LastSyncSuccessTime.setValue(context, System.currentTimeMillis());
			MediaFileTags.logSuccessfulBackup(context, fileUploadDurations);
			uploadedCount = 0;
			uploadTimeTotal = 0L;
		}

		// Collects, among all files enqueued this run, those still pending.
		List<MediaFile> pendingMediaFiles = new ArrayList<>(fileUploadDurations.size());
		for (MediaFile mediaFile : fileUploadDurations.keySet()) {
			if (mediaFile.isPending()) {
				pendingMediaFiles.add(mediaFile);
			}
		}

		if (pendingMediaFiles.size() > 0) {
			logger.info("Logging FileUploadPaused event for " + pendingMediaFiles.size() + " files.");
			// If the pending count equals the thumbnail-pending count, the pause is blamed on
			// thumbnail generation; otherwise the backup error code from settings is used.
			if (pendingMediaFiles.size() == thumbnailPendingCount) {
				MediaFileTags.logUploadPaused(context, pendingMediaFiles, SyncResult.ThumbnailGenerationFailed.name());
			} else {
				SyncErrorCode errorCode = FileKeys.getBackupErrorCode(context);
				logger.info("[SYNC] Error " + errorCode.getErrorCode()
						+ ", backup paused.");
				MediaFileTags.logUploadPaused(context, pendingMediaFiles, errorCode.name());
			}
		}
	}
}
