/*
 * Builds analytics events about media backup. Counting helpers walk lists of MediaFile and tally
 * photos and videos along with their byte sizes, and buildStatsMap turns those four numbers into
 * string parameters that include derived totals. The log methods add context such as the
 * connection type, first-run flags or error codes, then pass the map to EventLogger.logEvent under
 * an AnalyticEvent name. Files that are neither photo nor video are left out of the photo and
 * video tallies. logFilesToBeUploaded also writes a setting back, so calling it changes what its
 * next call reports.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaFileTags {

    /**
     * totalBackupTime is stored exactly as given. cellularUpload is true only when the backup
     * connection setting equals SyncConnectionType.Any.
     */
    public static void logSuccessfulUpload(@NonNull Context context,
                                           @NonNull ArrayList<MediaFile> uploadedFiles,
                                           long totalBackupTime) {
        Map<String, String> params = buildUploadStats(uploadedFiles);
        params.put("totalBackupTime", String.valueOf(totalBackupTime));
        boolean cellularUpload = SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any;
        params.put("cellularUpload", String.valueOf(cellularUpload));
        EventLogger.logEvent(context, AnalyticEvent.SuccessFileUpload.toString(), params);
    }

    public static void logFilesSkipped(@NonNull Context context, @NonNull List<MediaFile> skippedFiles) {
        Map<String, String> params = buildMediaStats(skippedFiles);
        // firstBackup reports the inverse of FirstUploadEventSent, so it stays true until that
        // flag has been set.
        boolean firstUpload = !(boolean) FileSyncSetting.FirstUploadEventSent.getValue(context);
        params.put("firstBackup", String.valueOf(firstUpload));
        EventLogger.logEvent(context, AnalyticEvent.FilesSkipped.toString(), params);
    }

    /**
     * <p>index 0 == number of photos</p>
     * <p>index 1 == number of videos</p>
     * index 2 == photos size
     * index 3 == video size
     */
    public static long[] countMediaTypes(@NonNull List<MediaFile> files) {
        // Null entries are skipped. For example, a 100-byte photo, a 300-byte video and a null
        // give {1, 1, 100, 300}. The index order is count, count, size, size, which differs from
        // buildStatsMap's parameter order.
        long numOfPhotos = 0;
        long numOfVideos = 0;
        long photosSize = 0;
        long videoSize = 0;
        for (MediaFile f : files) {
            if (f == null) {
                continue;
            }
            if (f.isPhoto()) {
                ++numOfPhotos;
                photosSize += f.fileSize;
            } else if (f.isVideo()) {
                ++numOfVideos;
                videoSize += f.fileSize;
            }
        }
        return new long[]{numOfPhotos, numOfVideos, photosSize, videoSize};
    }

    /**
     * The map's per-file values are summed as totalBackupTime. A file that is neither photo nor
     * video still adds its time, but not its size or count. Every key needs a non-null value,
     * because unboxing a null Long throws.
     */
    public static void logSuccessfulBackup(@NonNull Context context, @NonNull Map<MediaFile, Long> files) {
        Map<String, String> data = new HashMap<>(8);
        long totalPhotoSize = 0;
        long totalVideoSize = 0;
        long totalTime = 0;
        int numOfPhotos = 0;
        int numOfVideos = 0;
        for (MediaFile file : files.keySet()) {
            if (file.isPhoto()) {
                totalPhotoSize += file.fileSize;
                ++numOfPhotos;
            } else if (file.isVideo()) {
                totalVideoSize += file.fileSize;
                ++numOfVideos;
            }
            totalTime += files.get(file);
        }
        data.put("totalFiles", String.valueOf(numOfPhotos + numOfVideos));
        data.put("totalPhotos", String.valueOf(numOfPhotos));
        data.put("totalVideos", String.valueOf(numOfVideos));
        data.put("totalFileSize", String.valueOf(totalPhotoSize + totalVideoSize));
        data.put("totalPhotoSize", String.valueOf(totalPhotoSize));
        data.put("totalVideoSize", String.valueOf(totalVideoSize));
        data.put("totalBackupTime", String.valueOf(totalTime));
        data.put("cellularUpload", String.valueOf(SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any));
        EventLogger.logEvent(context, AnalyticEvent.SuccessBackup.toString(), data);
    }

    @NonNull
    public static HashMap<String, String> buildUploadStats(@NonNull List<MediaFile> files) {
        // Passes indices 0, 2, 1, 3 so that each count is followed by its size, matching
        // buildStatsMap's parameters. Passing the array in index order would swap the photo size
        // with the video count.
        long[] counts = countMediaTypes(files);
        return buildStatsMap(
                counts[0], counts[2], counts[1], counts[3]);
    }

    public static void logUploadPaused(@NonNull Context context,
                                       @NonNull List<MediaFile> mediaFiles,
                                       String errorType) {
        // errorCode and errorMessage always come from the stored backup error code. errorType uses
        // the caller's string when one is given, and otherwise the code's enum name.
        SyncErrorCode code = FileKeys.getBackupErrorCode(context);
        long[] counts = countMediaTypes(mediaFiles);
        Map<String, String> params = buildStatsMap(
                counts[0], counts[2], counts[1], counts[3]);
        params.put("errorCode", String.valueOf(code.getErrorCode()));
        params.put("errorType", errorType != null ? errorType : code.name());
        params.put("errorMessage", code.getErrorMessage());
        EventLogger.logEvent(context, AnalyticEvent.FileUploadPaused.toString(), params);
    }

    /**
     * Always sends the fixed error type "CloudStorageExceeded" and no file statistics.
     */
    public static void logFailBackup(@NonNull Context context) {
        Map<String, String> params = new HashMap<>(1);
        params.put("errorType", "CloudStorageExceeded");
        EventLogger.logEvent(context, AnalyticEvent.FailBackup.toString(), params);
    }

    /**
     * Uses the same FileUploadPaused event name as logUploadPaused but sends only errorType, which
     * may be null here.
     */
    public static void logUploadPausedWithError(@NonNull Context context, String errorType) {
        Map<String, String> params = new HashMap<>(1);
        params.put("errorType", errorType);
        EventLogger.logEvent(context, AnalyticEvent.FileUploadPaused.toString(), params);
    }

    public static void logFilesToBeUploaded(@NonNull Context context, @NonNull List<MediaFile> files) {
        Map<String, String> data = buildMediaStats(files);
        // The flag is read before it is cleared, so only the first call while it is set reports
        // firstScan as true. The clear happens before the event is logged.
        boolean isFirstScan = (Boolean) FileSyncSetting.FirstScan.getValue(context);
        data.put("firstScan", String.valueOf(isFirstScan));
        // clear the flag so only the first scan reports it
        if (isFirstScan) FileSyncSetting.FirstScan.setValue(context, false);
        EventLogger.logEvent(context, AnalyticEvent.FilesToBeUploaded.toString(), data);
    }

    @NonNull
    public static Map<String, String> buildMediaStats(@NonNull List<MediaFile> files) {
        long numOfPhotos = 0;
        long totalPhotoSize = 0;
        long numOfVideos = 0;
        long totalVideoSize = 0;
        for (MediaFile file : files) {
            // Entries with a null fileType are skipped before isPhoto and isVideo are asked.
            // Unlike countMediaTypes, this checks fileType rather than the entry itself.
            if (file.fileType == null) continue;
            if (file.isPhoto()) {
                ++numOfPhotos;
                totalPhotoSize += file.fileSize;
            } else if (file.isVideo()) {
                ++numOfVideos;
                totalVideoSize += file.fileSize;
            }
        }
        return buildStatsMap(numOfPhotos, totalPhotoSize, numOfVideos, totalVideoSize);
    }

    @NonNull
    public static HashMap<String, String> buildStatsMap(
            long numOfPhotos,
            long totalPhotoSize,
            long numOfVideos,
            long totalVideoSize
    ) {
        // The totals are derived rather than passed in. For example, 2 photos totalling 3000 bytes
        // and 1 video of 5000 bytes give totalFiles 3 and totalFileSize 8000.
        HashMap<String, String> data = new HashMap<>(12);
        data.put("totalPhotos", String.valueOf(numOfPhotos));
        data.put("totalVideos", String.valueOf(numOfVideos));
        data.put("totalPhotoSize", String.valueOf(totalPhotoSize));
        data.put("totalVideoSize", String.valueOf(totalVideoSize));
        data.put("totalFiles", String.valueOf(numOfPhotos + numOfVideos));
        data.put("totalFileSize", String.valueOf(totalPhotoSize + totalVideoSize));
        return data;
    }

    /**
     * Puts the total size of the files under "fileSizeBucket" as one of a few size ranges, so
     * reports can group transfers by size: "0-1MB", "1-5MB", "5-10MB", "10-50MB", "50-100MB" or
     * "100MB+". A range includes its lower bound; for example exactly 5 MB is "5-10MB".
     */
    @NonNull
    public static Map<String, String> getFileSizeBucket(@NonNull List<MediaFile> files) {
        // Null entries are skipped. An empty list totals 0 and falls in "0-1MB".
        long totalSize = 0;
        for (MediaFile file : files) {
            if (file != null) {
                totalSize += file.fileSize;
            }
        }

        // The comparisons use binary megabytes. A total of 60,000,000 bytes is about 57.2 MB,
        // which is at least 52,428,800 and below 104,857,600, so it lands in "50-100MB".
        long megabyte = 1024L * 1024L;
        String bucket;
        if (totalSize < megabyte) {
            bucket = "0-1MB";
        } else if (totalSize < 5 * megabyte) {
            bucket = "1-5MB";
        } else if (totalSize < 10 * megabyte) {
            bucket = "5-10MB";
        } else if (totalSize < 50 * megabyte) {
            bucket = "10-50MB";
        } else if (totalSize < 100 * megabyte) {
            bucket = "50-100MB";
        } else {
            bucket = "100MB+";
        }

        Map<String, String> data = new HashMap<>(1);
        data.put("fileSizeBucket", bucket);
        return data;
    }

    public static long[] countFilesByState(@NonNull Context ctx, @NonNull FileState state) {
        FileDatabase db = FileDatabase.getInstance(ctx);
        // Selects the files whose FileState column equals the state's operation code, then tallies
        // them with countMediaTypes, so the result uses the same four-slot layout.
        String selection = "FileState = ? ";
        String[] selectionArgs = {String.valueOf(state.getOperationCode())};
        List<MediaFile> files = db.query(selection, selectionArgs, null, true);
        return countMediaTypes(files);
    }
}
