package com.renratro.android.obfuscated;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaScanner {

    public boolean cancelled;

    /**
     * Static and shared by all instances; access goes through the synchronized helpers.
     */
    public static Set<String> scannedFileIds = new HashSet<String>();

    public static Set<String> scanRoots = new HashSet<String>();

    public static synchronized void addScanRoot(String root) {
        scanRoots.add(root);
    }

    /**
     * Sets the folders scanned besides the media index, replacing those set before; the
     * application sets them at start, from MediaScannerConfigProvider. Folders added later through
     * addScanRoot are scanned as well.
     */
    public static synchronized void setConfig(Collection<String> roots) {
        scanRoots.clear();
        scanRoots.addAll(roots);
    }

    public static synchronized void clearFileIds() {
        scannedFileIds.clear();
    }

    public static synchronized boolean containsFileId(String fileId) {
        return scannedFileIds.contains(fileId);
    }

    /**
     * Null ids are ignored.
     */
    public static synchronized void addFileId(String fileId) {
        if (fileId != null) {
            scannedFileIds.add(fileId);
        }
    }

    public static synchronized boolean hasFileIds() {
        return scannedFileIds.size() > 0;
    }

    public interface MediaFileListener {
        void onFileScanned(@NonNull MediaFile file);
    }

    /**
     * Contains the state information for a traversal of a single media type.
     */
    public static class ScanState {

        public MediaType type;

        public Map<String, List<MediaFile>> filesByKey = new HashMap<>();

        public Map<String, MediaFile> pendingFiles = new HashMap<>();

        public Set<String> seenPaths = new HashSet<>();

        public Set<String> knownFingerprints = new HashSet<>();

        public int foundCount, deviceFileCount;

        public long deviceFileSize;

        public ScanState(MediaType type) {
            this.type = type;
        }

        public static MediaType getType(ScanState scanState) {
            return scanState.type;
        }

        public static Set<String> getSeenPaths(ScanState scanState) {
            return scanState.seenPaths;
        }

        public static Map<String, MediaFile> getPendingFiles(ScanState scanState) {
            return scanState.pendingFiles;
        }

        public static Map<String, List<MediaFile>> getFilesByKey(ScanState scanState) {
            return scanState.filesByKey;
        }

        public static int getFoundCount(ScanState scanState) {
            return scanState.foundCount;
        }

        public static int setFoundCount(ScanState scanState, int foundCount) {
            return scanState.foundCount = foundCount;
        }

        public static int getDeviceFileCount(ScanState scanState) {
            return scanState.deviceFileCount;
        }

        public static int setDeviceFileCount(ScanState scanState, int deviceFileCount) {
            return scanState.deviceFileCount = deviceFileCount;
        }

        public static long getDeviceFileSize(ScanState scanState) {
            return scanState.deviceFileSize;
        }

        public static long setDeviceFileSize(ScanState scanState, long deviceFileSize) {
            return scanState.deviceFileSize = deviceFileSize;
        }

        public static Set<String> getKnownFingerprints(ScanState scanState) {
            return scanState.knownFingerprints;
        }

    }

    public final Logger logger = LoggerFactory.getLogger(MediaScanner.class);

    public final Context context;

    public Map<MediaType, ScanState> typeStates = new HashMap<>();

    public List<MediaFile> filesToUpload = new ArrayList<>();

    public List<MediaFile> deletedFiles = new ArrayList<>(0);

    public List<MediaFile> trashedFiles = new ArrayList<>(0);

    public final LocalFileLookup fileLoader;

    public MediaScanner(Context context) {
        this.context = context;
        this.fileLoader = new LocalFileLookup(context);
    }

    public void scan(List<MediaType> types, boolean cancelled) throws IOException {
        scanWithListener(types, cancelled, null);
    }

    /**
     * Scans the device for new media.
     *
     * @param cancelled used to indicate whether the scan should be cancelled
     * @throws SyncCancelledException if the scan was cancelled
     */

    public void scanWithListener(List<MediaType> types, boolean cancelled, @Nullable MediaFileListener listener)
            throws SyncCancelledException {
        // All per-scan results are reset, so getters return only this scan's data.
        typeStates.clear();
        filesToUpload.clear();
        trashedFiles.clear();
        deletedFiles.clear();
        this.cancelled = cancelled;

        // The total is stored before the per-type passes begin.
        countFilesOnDevice(types);

        for (MediaType type : types) {
            ScanState state = new ScanState(type);
            typeStates.put(type, state);
            scanType(state, listener);
        }

        logger.info("Updating Pending File Count and Device File Count after Scan.");

        for (MediaType type : types) {

            if (type == MediaType.Photo) {
                SyncSetting.NumberPendingPhotos.setValue(context, getPendingCount(type));
                SyncSetting.NumberDevicePhotos.setValue(context, getDeviceFileCount(type));
                SyncSetting.DevicePhotosFileSize.setValue(context, getDeviceFileSize(type));
            } else if (type == MediaType.Video) {
                SyncSetting.NumberPendingVideos.setValue(context, getPendingCount(type));
                SyncSetting.NumberDeviceVideos.setValue(context, getDeviceFileCount(type));
                SyncSetting.DeviceVideosFileSize.setValue(context, getDeviceFileSize(type));
            }
        }

        // Remove the files that were found to be deleted from the database.
        if (deletedFiles.size() > 0) {
            logger.info("Deleting " + deletedFiles.size() + " files in database.");
            FileDatabase.getInstance(context).deleteFiles(deletedFiles);
        }

        // FirstScanDone is set once after the first full scan and never reset here.
        if (!(Boolean) FileSyncSetting.FirstScanDone.getValue(context)) {
            FileSyncSetting.FirstScanDone.setValue(context, true);
        }

        Intent intent = new Intent("com.renratro.android.home.intent.sync.action.ScanDone");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Counts the media files of the given types in the media store and stores the total.
     *
     * @param types media types
     */
    public final void countFilesOnDevice(List<MediaType> types) {
        int totalFilesOnDevice = 0;
        for (MediaType type : types) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] projection = {MediaStore.MediaColumns.MIME_TYPE};
                cursor = contentResolver.query(type.getUri(), projection, null, null, null);
                if (cursor != null) {
                    totalFilesOnDevice += cursor.getCount();
                }
            } finally {
                CursorUtils.close(cursor);
            }
        }
        logger.info("totalFilesOnDevice " + totalFilesOnDevice);
        FileSyncSetting.FileCountAfterScan.setValue(context, totalFilesOnDevice);
    }

    /**
     * Gets a list of files that are pending upload.
     *
     * @return files to upload
     */
    public List<MediaFile> getFilesToUpload() {
        return filesToUpload;
    }

    /**
     * Gets the files that were found to have been deleted
     *
     * @return deleted files
     */
    public List<MediaFile> getTrashedFiles() {
        return trashedFiles;
    }

    /**
     * Gets the count of files that are currently pending.
     *
     * @param type pending type
     * @return pending count
     */
    public final int getPendingCount(MediaType type) {
        ScanState state = typeStates.get(type);
        if (null != state) {
            return ScanState.getFoundCount(state);
        }

        return 0;
    }


    /**
     * Gets the count of files currently on the device
     *
     * @param type pending type
     * @return device file count
     */
    public final int getDeviceFileCount(MediaType type) {
        ScanState state = typeStates.get(type);
        if (null != state) {
            return ScanState.getDeviceFileCount(state);
        }
        return 0;
    }

    /**
     * Gets the size of files currently on the device
     *
     * @param type pending type
     * @return device file size
     */
    public final long getDeviceFileSize(MediaType type) {
        ScanState state = typeStates.get(type);
        if (null != state) {
            return ScanState.getDeviceFileSize(state);
        }
        return 0;
    }

    public final void scanType(ScanState scanState, @Nullable MediaFileListener listener) throws SyncCancelledException {
        // Database records are loaded first so the folder and media store passes can match moved
        // files and skip known ones.
        reconcileExisting(scanState);

        /*
         * Next, go through the directories that we've been told to scan.
         */
        for (String root : scanRoots) {
            scanFolder(root, scanState, listener);
        }

        /*
            Next, go through the media store.
         */
        scanMediaStore(scanState, listener);

        logger.info("Scan done, check for duplicate files...");

        // Only the first file under each key is queued for upload and counted as pending; every
        // further file with the same key is saved as a duplicate and announced as updated.
        for (String key : ScanState.getFilesByKey(scanState).keySet()) {
            List<MediaFile> mediaFiles = ScanState.getFilesByKey(scanState).get(key);
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                ScanState.setFoundCount(scanState, ScanState.getFoundCount(scanState) + 1);
                filesToUpload.add(mediaFiles.get(0));

                // Any other files are considered duplicates -- mark them as such.
                final int duplicateCount = mediaFiles.size();
                for (int i = 1; i < duplicateCount; i++) {
                    MediaFile duplicate = mediaFiles.get(i);
                    duplicate.setAsDuplicate();
                    FileDatabase.getInstance(context).saveFile(duplicate);
                    broadcastItem(duplicate, "com.renratro.android.home.intent.sync.action.SyncItemUpdated", false);
                }
            }
        }

        /*
         * Throw all the remaining pending files on to the deleted pile. If they were
         * actually on the device at the time when the scan happened, they would have
         * been picked up by the scan.
         */
        for (MediaFile file : ScanState.getPendingFiles(scanState).values()) {
            if (file.isPending() || file.isRestricted()) {
                logger.info("File was deleted from the device before being uploaded. Adding for deletion instead: " + file);
                // broadcastItem with isDeleted true also adds the file to deletedFiles, so each
                // file reaching this point is added to that list twice.
                deletedFiles.add(file);

                broadcastItem(file, "com.renratro.android.home.intent.sync.action.SyncItemDeleted", true);
            }
        }
    }

    /**
     * When isDeleted is true the item is marked trashed and added to deletedFiles before the
     * broadcast.
     */
    public final void broadcastItem(MediaFile item, String broadcastTo, boolean isDeleted) {
        if (isDeleted) {
            item.fileState = FileState.TRASHED;
            deletedFiles.add(item);
        }
        Intent intent = new Intent(broadcastTo);
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", item);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reconciles the user's currently set existing files in the database with what is now on the device.
     *
     * @param scanState scan state
     */
    public final void reconcileExisting(ScanState scanState) {
        for (MediaFile file : fileLoader.getFiles(ScanState.getType(scanState))) {
            String key = FileKeys.buildFileKey(file);
            ScanState.getSeenPaths(scanState).add(key);

            boolean isDeleted = file.isTrashed() || file.isDeleted();

            if (isDeleted) {
                // Files trashed for cloud deletion are kept in trashedFiles and saved; the others
                // are sent for database deletion.
                if (file.fileOperation == FileOperation.Trash) {
                    logger.info("File " + file.path + " is for cloud deletion. Marking it as inactive");
                    trashedFiles.add(file);
                    FileDatabase.getInstance(context).saveFile(file);
                    broadcastItem(file, "com.renratro.android.home.intent.sync.action.SyncItemDeleted", false);
                } else if (!file.isOnDevice() && file.isDeleted()) {
                    // File was already deleted on cloud.
                    logger.info("file was already deleted on cloud. Adding file for deletion in DB: " + file);
                    broadcastItem(file, "com.renratro.android.home.intent.sync.action.SyncItemDeleted", true);
                }
            } else if (file.isDuplicate()) {
                logger.info("File [path=" + file.path + "] is a  duplicate.");
            } else {
                // A file id already recorded in the static set is left untouched.
                if (file.fileId != null && containsFileId(file.fileId)) {
                    // file id was already recorded -- ignore it.
                } else if ("!$&Welcome@#Image.jpg".equals(file.fileName)) {
                    // Samsung album cover image: mark it as trashed.
                    file.fileOperation = FileOperation.Trash;
                    file.fileState = FileState.TRASHED;
                    FileDatabase.getInstance(context).saveFile(file);
                } else {
                    if (!file.isOnDevice()) {
                        // Case 1: the file is no longer on the device. It may have been moved. Add it to the
                        // list that we'll use to try to match against the rest of the files that we encounter.
                        ScanState.getPendingFiles(scanState).put(key, file);
                    } else {
                        // Case 2: the original file is still there and should be uploaded. If another file points
                        // to the same media file then we'll have to match them up as duplicates.
                        if (file.isForUpload()) {
                            List<MediaFile> mediaList = ScanState.getFilesByKey(scanState).get(key);
                            if (null == mediaList) {
                                mediaList = new ArrayList<>();
                            }

                            // The stored location is loaded so a later move does not overwrite it
                            // with a new one.
                            file.fileLocation = FileDatabase.getInstance(context).getFileLocation(file);
                            mediaList.add(file);
                            ScanState.getFilesByKey(scanState).put(key, mediaList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the MediaStore for all files of the scan state's type.
     *
     * @param scanState scan state
     * @param listener  media file listener
     */
    public final void scanMediaStore(ScanState scanState, @Nullable MediaFileListener listener) throws SyncCancelledException {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection;
            if (ScanState.getType(scanState) == MediaType.Photo) {
                projection = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.LATITUDE,
                        MediaStore.Images.Media.LONGITUDE,
                        MediaStore.Images.Media.DATE_TAKEN,
                };
            } else {
                projection = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.LATITUDE,
                        MediaStore.Video.Media.LONGITUDE
                };
            }

            cursor = contentResolver.query(ScanState.getType(scanState).getUri(), projection, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC");

            if (cursor != null) {
                MediaFile file;
                ArrayList<MediaFile> mediaFiles = new ArrayList<>(50);

                while (cursor.moveToNext()) {
                    // ScanLogger.onCancelled is relied on to stop the scan; this loop itself does
                    // not break.
                    if (cancelled) {
                        ScanLogger.getInstance().throwIfCancelled("Sync cancelled while scanning files.");
                    }

                    file = createFileFromCursor(cursor, scanState);
                    if (file != null) {
                        if (listener != null) {
                            listener.onFileScanned(file);
                        }
                        mediaFiles.add(file);

                        // Items are sent in batches of 50; the list is cleared after each send,
                        // and the remainder goes out after the loop.
                        if (mediaFiles.size() % 50 == 0) {
                            broadcastNewItems(mediaFiles);
                            mediaFiles.clear();
                        }
                    }
                }

                if (mediaFiles.size() > 0) {
                    broadcastNewItems(mediaFiles);
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Create a scan file from the file represented by the cursor.
     *
     * @param cursor    file cursor
     * @param scanState scan state
     * @return scan file
     */
    public final MediaFile createFileFromCursor(Cursor cursor, ScanState scanState) {
        // A row with no columns gives no path, so it yields no file.
        if (cursor.getColumnCount() == 0) {
            logger.debug("File cursor is empty.");
            return null;
        }

        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        if (path == null) {
            logger.debug("File path is null.");
            return null;
        }

        File nativeFile = new File(path);

        if (!nativeFile.exists()) {
            logger.debug("File [" + path + "] was not found.");
            return null;
        }

        if (nativeFile.length() == 0) {
            logger.debug("File [" + path + "] size is 0.");
            return null;
        }

        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        long dateTaken = 0L;
        long duration = 0L;
        double lat = 0;
        double lon = 0;

        if (ScanState.getType(scanState) == MediaType.Photo) {
            dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN));
            // A missing or non-positive date taken falls back to one resolved from the path and
            // the file's modified time.
            if (dateTaken <= 0) {
                dateTaken = FileKeys.getExifDateOrDefault(path, nativeFile.lastModified());
            }
            lat = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE));
            lon = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE));
        } else if (ScanState.getType(scanState) == MediaType.Video) {
            dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN));
            lat = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.LATITUDE));
            lon = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.LONGITUDE));
            duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
        }

        // A 0,0 pair from the media store is treated as no location and read from the file
        // instead.
        if (lat == 0 && lon == 0) {
            // Fall back to reading the location from the file itself.
            double[] locationData = LocationExtractor.getLatLong(ScanState.getType(scanState), path);
            if (locationData != null) {
                lat = locationData[0];
                lon = locationData[1];
            }
        }

        return buildMediaFile(scanState, nativeFile, mimeType, dateTaken, duration, lat, lon, false);
    }

    /**
     * Scans the given folder for any files matching the current MediaType.
     */
    public final void scanFolder(String path, ScanState scanState, @Nullable MediaFileListener listener) throws SyncCancelledException {
        File folder = new File(path);
        // Only regular files whose mime type starts with the scanned type's main type are
        // accepted, and .nomedia is excluded.
        FileFilter fileFilter = file -> {
            String mimeType = MimeTypes.getMimeType(file.getAbsolutePath());
            return file.isFile()
                    && !".nomedia".equalsIgnoreCase(file.getName())
                    && (mimeType != null && mimeType.startsWith(ScanState.getType(scanState).getMainType()));
        };

        ArrayList<MediaFile> mediaFiles = new ArrayList<>(50);
        // listFiles returns null when the path is not a readable folder; the scan then skips it.
        File[] files = folder.listFiles(fileFilter);
        if (null == files) {
            return;
        }
        for (File file : files) {
            if (cancelled) {
                ScanLogger.getInstance().throwIfCancelled("Sync cancelled while scanning files.");
            }

            MediaFile mediaFile = scanFile(file, scanState, true, false);
            if (mediaFile != null) {
                if (listener != null) {
                    listener.onFileScanned(mediaFile);
                }
                mediaFiles.add(mediaFile);

                if (mediaFiles.size() % 50 == 0) {
                    broadcastNewItems(mediaFiles);
                    mediaFiles.clear();
                }
            }
        }

        if (mediaFiles.size() > 0) {
            broadcastNewItems(mediaFiles);
        }
    }

    /**
     * Broadcasts the new files that were detected in the scan.
     *
     * @param mediaFiles new files
     */
    public final void broadcastNewItems(ArrayList<MediaFile> mediaFiles) {
        Intent intent = new Intent("com.renratro.android.home.intent.sync.action.NewItemScanned");
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
        // The list is copied because the caller clears and reuses its list after this returns.
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(mediaFiles));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Scans a single file.
     *
     * @param nativeFile          native file
     * @param sendBroadcast       is the broadcast sent instantly
     * @param scopedStorageRescan is this a scoped storage rescan?
     * @return scanned file
     */
    @Nullable
    @WorkerThread
    public MediaFile scanFile(File nativeFile, @Nullable ScanState scanState, boolean scopedStorageRescan, boolean sendBroadcast) {

        if (!nativeFile.exists()) {
            logger.debug("File [" + nativeFile.getAbsolutePath() + "] was not found.");
            return null;
        }

        if (nativeFile.length() == 0) {
            logger.debug("File [" + nativeFile.getAbsolutePath() + "] size is 0.");
            return null;
        }

        String mimeType = MimeTypes.getMimeType(nativeFile.getName());
        long duration = 0;
        long dateTaken = 0;

        double[] locationData = LocationExtractor.getExifLatLong(nativeFile.getAbsolutePath());
        if (locationData == null) {
            locationData = new double[2];

        }

        // Without a caller state a fresh Video state is built and filled from the database, so
        // this call's counts never reach typeStates.
        if (scanState == null) {
            // No scan state given: scan as a video against the files already in the database.
            scanState = new ScanState(MediaType.Video);
            reconcileExisting(scanState);
        }

        MediaType scanFileType = ScanState.getType(scanState);

        if (scanFileType == MediaType.Photo) {
            dateTaken = FileKeys.getExifDateOrDefault(nativeFile.getAbsolutePath(), nativeFile.lastModified());
        } else if (scanFileType == MediaType.Video) {
            dateTaken = nativeFile.lastModified();

            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(context, Uri.fromFile(nativeFile));
                // extractMetadata may return null or a non-number; the catch leaves duration at 0,
                // but release is then skipped.
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                logger.warn("Failed to get video duration of file " + nativeFile.getAbsolutePath(), e);
            }
        }

        MediaFile mediaFile = buildMediaFile(scanState, nativeFile, mimeType, dateTaken, duration, locationData[0], locationData[1], scopedStorageRescan);

        if (sendBroadcast && mediaFile != null) {
            ArrayList<MediaFile> mediaFileList = new ArrayList(1);
            mediaFileList.add(mediaFile);

            broadcastNewItems(mediaFileList);
        }

        return mediaFile;
    }

    /**
     * Build a scanned media file from the scan results.
     *
     * @param nativeFile       native file
     * @param mimeType         mimetype
     * @param dateTaken        date taken
     * @param duration         duration
     * @param lat              latitude
     * @param lon              longitude
     * @param scannedToMediaDb is the file already indexed to the media database?
     * @return scanned media file
     */
    public final MediaFile buildMediaFile(ScanState scanState, File nativeFile, String mimeType, long dateTaken, long duration, double lat, double lon, boolean scannedToMediaDb) {
        try {
            String path = nativeFile.getAbsolutePath();
            String fileName = nativeFile.getName();
            long fileSize = nativeFile.length();

            // Device count and size grow before the cover image and duplicate checks, so skipped
            // files still count toward the totals kept in settings.
            ScanState.setDeviceFileCount(scanState, ScanState.getDeviceFileCount(scanState) + 1);
            ScanState.setDeviceFileSize(scanState, ScanState.getDeviceFileSize(scanState) + fileSize);

            if ("!$&Welcome@#Image.jpg".equals(fileName)) {
                logger.info("Skipping samsung album cover image: " + path);
                return null;
            }

            String fingerPrint = FileFingerprints.compute(nativeFile);
            String fileType = resolveFileType(fileName, mimeType, ScanState.getType(scanState));
            String key = FileKeys.formatFileKey(fingerPrint, fileSize, fileName);

            // The key combines fingerprint, size and name, so a second copy with the same content
            // and name is skipped here even when its path differs.
            if (ScanState.getKnownFingerprints(scanState).contains(key)) {
                logger.info("Duplicate File: " + fileName + ". Skipping this one.");

                // index the duplicate, if not already scanned
                if (!scannedToMediaDb && isUnderScanRoot(path)) {
                    MediaIndexer indexer = new MediaIndexer(context);
                    indexer.index(path, MediaFile.isPhoto(fileType) ? MediaType.Photo.getUri() : MediaType.Video.getUri());
                }
                return null;
            }

            // A match here means a known record whose old path vanished now reappears at a new
            // path, so the record is updated as a move rather than created again.
            MediaFile file = ScanState.getPendingFiles(scanState).remove(key);
            if (file != null) {
                // The file was already in our records, so we can update the path, file name, and date.
                logger.info("File for DB update. " + file.path + " moved to " + path);
                file.path = path;
                file.fileName = fileName;
                file.fileCreationDate = dateTaken > 0 ? dateTaken : 0L;
                file.fileOperation = FileOperation.Move;
                FileDatabase.getInstance(context).saveFile(file);

                if (file.fileLocation == null) {
                    updateLocation(file, lat, lon);
                }

                broadcastItem(file, "com.renratro.android.home.intent.sync.action.SyncItemUpdated", false);

                if (file.isForUpload()) {
                    ScanState.setFoundCount(scanState, ScanState.getFoundCount(scanState) + 1);
                    filesToUpload.add(file);
                }

                return null;
            }

            // did we already see this image?
            if (ScanState.getFilesByKey(scanState).containsKey(key)) {
                return null;
            }

            // Already seen this path, don't re-add.
            if (ScanState.getSeenPaths(scanState).contains(key)) {
                return null;
            }

            // This is a new file.
            file = new MediaFile();
            file.path = path;
            file.fileName = fileName;
            file.fileType = fileType;
            file.timeDuration = duration;
            file.fileFingerPrint = fingerPrint;
            file.fileSize = fileSize;
            file.fileCreationDate = dateTaken > 0 ? dateTaken : 0L;
            file.fileState = FileState.PENDING;
            file.fileOperation = FileOperation.None;

            long motionPhotoVideoOffset = 0L;
            if (file.isPhoto()) {
                motionPhotoVideoOffset = MediaFileUtils.getMotionPhotoVideoOffset(context, path);
            }

            if (motionPhotoVideoOffset != 0L) {
                file.setAsMotionPhoto(motionPhotoVideoOffset);
            }


            // Recording the key before saving makes a later copy found in the same scan take the
            // duplicate branch above.
            ScanState.getKnownFingerprints(scanState).add(key);
            FileDatabase.getInstance(context).saveFile(file);

            updateLocation(file, lat, lon);

            ScanState.setFoundCount(scanState, ScanState.getFoundCount(scanState) + 1);
            filesToUpload.add(file);

            logger.info("New File Detected: " + fileName);

            return file;

        } catch (IOException e) {
            logger.error("Error while scanning file " + nativeFile.getAbsolutePath(), e);
        }

        return null;
    }

    /**
     * Checks whether this path is under one of the scan roots.
     *
     * @param path full file path
     * @return under scan root
     */
    public final boolean isUnderScanRoot(String path) {
        for (String scanRoot : scanRoots) {
            if (path.startsWith(scanRoot)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Updates the file's lat long location
     *
     * @param file file
     * @param lat  latitude
     * @param lon  longitude
     */
    public final void updateLocation(@NonNull MediaFile file, double lat, double lon) {
        // Exactly 0,0 is taken as no location, so nothing is saved for it.
        if (lat != 0 || lon != 0) {
            FileLocation location = new FileLocation();
            location.lat = lat;
            location.lon = lon;
            file.fileLocation = location;
            FileDatabase.getInstance(context).saveLocation(file);
        }
    }

    /**
     * The mime type from the name wins over the given one; if neither starts with the scanned
     * type's main type, the bare main type is used, for example "image".
     */
    public final String resolveFileType(String fileName, String mimeType, MediaType scanType) {
        String resolvedMimeType = MimeTypes.getMimeType(fileName);

        if (resolvedMimeType != null) {
            mimeType = resolvedMimeType;
        }

        if (mimeType == null || !mimeType.startsWith(scanType.getMainType())) {
            mimeType = scanType.getMainType();
        }
        return mimeType;
    }
}
