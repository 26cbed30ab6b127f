/*
 * Downloads remote media files to local storage, resuming interrupted transfers from partial files
 * and checking content fingerprints. MediaDownloader.download picks an output path that does not
 * clash with an existing file. It reuses a cached temp copy when its fingerprint matches;
 * otherwise it appends to a per-file partial file under the memories directory, verifies it and
 * renames it into place. It then calls finishDownload, which stores the record and broadcasts the
 * update. awaitCompletion waits on the queued futures and rethrows task failures, while
 * DownloadUtils fetches into the app's temp directory, refreshing stale locator URLs and retrying
 * once, with a CancelSignal able to abort writes mid-stream.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.ETagMismatchException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.exception.RetryOperationException;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Downloads media files into the media directory.
 */
public class MediaDownloader extends BaseDownloader {

    /**
     * Created once in the constructor and used by download for the network transfer, which
     * receives the stream to write into and the byte offset already on disk.
     */
    public final TransferHelper transferHelper;

    /**
     * Constructor.
     *
     * @param context   {@link Context}
     * @param rootDirectory Root directory for storing the videos and photos
     */
    public MediaDownloader(@NonNull final Context context, @NonNull final String rootDirectory) {
        // Delegates with caching disabled.
        this(context, rootDirectory, false);
    }

    public String getMediaDirectory() {
        return mediaDirectory;
    }

    /**
     * Built as rootDirectory plus "/media/", so root /data/x gives /data/x/media/; download falls
     * back to it when the media file's stored path has no parent.
     */
    public final String mediaDirectory;

    /**
     * Memories directory path ends with '/'.
     */
    public final String memoriesDirectory;

    /**
     * Receives each finished file's absolute path through finishDownload.
     */
    public final FileRegistry fileRegistry;

    @NonNull
    public FileRegistry getFileRegistry() {
        return fileRegistry;
    }

    /**
     * Constructor.
     *
     * @param context   {@link Context}
     * @param rootDirectory Root directory for storing the videos and photos
     */
    public MediaDownloader(@NonNull final Context context, @NonNull final String rootDirectory, boolean isCachingEnabled) {
        super(context, isCachingEnabled);
        this.mediaDirectory = rootDirectory + "/media/";
        this.memoriesDirectory = mediaDirectory + "/memories/";
        this.transferHelper = new TransferHelper();

        // Both directories are created eagerly, but a failed mkdirs is only logged, so a missing
        // directory surfaces later as an I/O error when a file inside it is opened.
        ensureDirectory(new File(mediaDirectory));
        ensureDirectory(new File(memoriesDirectory));

        parallelism = 1;

        fileRegistry = new FileRegistry();
    }

    /**
     * Marks a download complete: the output file's absolute path is registered, then stored on the
     * media file together with a None operation and COMPLETE state. The record is persisted before
     * the temp copy is removed and before the local broadcast carrying the updated item is sent,
     * so listeners receive the item in its final state.
     */
    public final void finishDownload(MediaFile mediaFile, File outputFile) {
        final String filePath = outputFile.getAbsolutePath();
        fileRegistry.register(context, filePath, null);

        mediaFile.path = filePath;
        mediaFile.fileOperation = FileOperation.None;
        mediaFile.fileState = FileState.COMPLETE;

        FileDatabase.getInstance(context).updateFile(mediaFile);
        DownloadUtils.deleteTempFile(context, mediaFile);
        final Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns true only if file's canonical path lies below base. The appended separator stops
     * sibling prefixes from matching: with base /a/media, /a/media2/x is rejected while /a/media/x
     * passes, and canonicalisation resolves .. segments so a name like ../x fails. If either path
     * cannot be resolved the answer is false, which callers turn into an exception or a skipped
     * delete.
     */
    private static boolean isInside(@NonNull final File base, @NonNull final File file) {
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Creates the directory and any missing parents; an existing directory is left alone and a
     * failed creation is logged, not thrown.
     */
    public final void ensureDirectory(@NonNull final File outputDirectory) {
        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs()) {
                logger.info("Failed creating directory: " + outputDirectory.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes each entry in the memories directory whose name is not <fileId>.partial for one of
     * the given media files, so partials survive only for files in the list. An empty list removes
     * every entry, and a missing directory leaves everything alone and returns 0.
     */
    public long deleteStalePartials(List<MediaFile> mediaFiles) {
        final File memoriesDirectory = new File(this.memoriesDirectory);
        if (memoriesDirectory.exists()) {
            final Set<String> requiredFileSet = new HashSet<>(mediaFiles.size());
            for (MediaFile mediaFile : mediaFiles) {
                final String partialFileName = mediaFile.fileId + ".partial";
                requiredFileSet.add(partialFileName);
            }

            long freeSpaceSaved = 0;
            // Delete all stale partial files
            final File[] fileList = memoriesDirectory.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, in which
            // case nothing is deleted.
            if (fileList != null) {
                for (final File file : fileList) {
                    if (!requiredFileSet.contains(file.getName())) {
                        if (!file.delete()) {
                            logger.info("Failed to delete partial file: " + file.getAbsolutePath());
                        }
                    } else {
                        freeSpaceSaved += file.length();
                    }
                }
            }
            return freeSpaceSaved;
        }
        return 0;
    }


    /**
     * Downloads one media file and returns true on success or when an identical file is already in
     * place, false after a FileNotFoundException. HTTP, fingerprint, rename and remote-storage
     * failures are wrapped in RetryOperationException. Cancellation is checked before any work and
     * again before the transfer.
     */
    @Override
    public boolean download(MediaFile mediaFile, ProgressTracker.Listener progressListener)
            throws IOException {
        long tStart = System.currentTimeMillis();

        SyncScheduler.getInstance().throwIfCancelled("Cancelled Download");

        // The target directory is the parent of the file's stored path, falling back to
        // mediaDirectory when that path has no parent.
        final String parentPath = new File(mediaFile.path).getParent();
        final String outputPath = parentPath != null ? parentPath : mediaDirectory;
        File outputFile = new File(outputPath, mediaFile.fileName);
        if (!isInside(new File(outputPath), outputFile)) {
            throw new IOException("Invalid file name: " + mediaFile.fileName);
        }
        File outputDirectory = null;
        boolean isFileAlreadyDownloaded = false;

        // Handle already existing output file
        logger.debug("Destination download file already exists. Checking if its what we should download..");
        int retryNumber = 0;
        // An existing file with the expected fingerprint is reused; otherwise the download moves
        // into a subdirectory named after the file id so the other file is not overwritten. Trace
        // for id 42: the first clash tries <outputPath>/42, the next 42-0, then 42-1, until the
        // name is free or its content matches.
        while (outputFile.exists()) {
            if (FileKeys.matchesFingerprint(mediaFile, outputFile)) {
                // The file we want to download, already exists
                isFileAlreadyDownloaded = true;
                break;
            }

            // We want to download something other than the downloaded file.
            // Go to another directory
            if (outputDirectory == null) {
                outputDirectory = new File(outputPath + File.separator + mediaFile.fileId);
            } else {
                outputDirectory = new File(outputPath + File.separator + mediaFile.fileId + "-" + retryNumber);
                retryNumber++;
            }

            if (!isInside(new File(outputPath), outputDirectory)) {
                throw new IOException("Invalid file id: " + mediaFile.fileId);
            }

            // Create the directory of the outputFile
            ensureDirectory(outputDirectory);

            outputFile = new File(outputDirectory.getAbsolutePath(), mediaFile.fileName);
            if (!isInside(outputDirectory, outputFile)) {
                throw new IOException("Invalid file name: " + mediaFile.fileName);
            }
        }

        // The file is finished without any transfer, and any partial file for this id is left as
        // it is.
        if (isFileAlreadyDownloaded) {
            logger.debug("File already downloaded!!");
            finishDownload(mediaFile, outputFile);
            return true;
        }

        // Partials are keyed by file id, so an interrupted transfer resumes from the partial's
        // current length; a missing partial has length 0 and starts from the beginning.
        final String partialFileName = mediaFile.fileId + ".partial";
        final File partialFile = new File(memoriesDirectory, partialFileName);
        if (!isInside(new File(memoriesDirectory), partialFile)) {
            throw new IOException("Invalid file id: " + mediaFile.fileId);
        }
        final long partialFileLength = partialFile.length();
        // Append mode keeps existing partial bytes and creates the partial file if absent; the
        // outer finally closes the stream on every path.
        final FileOutputStream partialFileOutputStream = new FileOutputStream(partialFile, true);

        // Analytics parameters hold the media type plus the size bucket computed for a one-element
        // list with this file; failure branches add a status code and message.
        final HashMap<String, String> staticParams = new HashMap<>(5);
        staticParams.put("fileType", (mediaFile.isPhoto() ? MediaType.Photo : MediaType.Video).getFileType());
        final List<MediaFile> list = new ArrayList<>(1);
        list.add(mediaFile);
        Map<String, String> fileSizeBucketParam = MediaFileTags.getFileSizeBucket(list);
        staticParams.putAll(fileSizeBucketParam);
        try {
            logger.debug("File [" + mediaFile.fileName + "] downloading to ");
            final boolean isCached = DownloadUtils.isTempFileValid(this.context, mediaFile);
            SyncScheduler.getInstance().throwIfCancelled("Download cancelled");
            // A temp copy whose fingerprint matched is copied straight to the output file, after
            // which both the temp copy and the partial file are deleted, so no network transfer
            // happens.
            if (isCached) {
                logger.debug("File [" + mediaFile.fileName + "] already cached. transferring it to: " + outputFile.getPath());

                final File tmpFile = DownloadUtils.getTempFile(this.context, mediaFile);
                final FileChannel inputChannel = new FileInputStream(tmpFile).getChannel();
                final FileChannel outputChannel = new FileOutputStream(outputFile).getChannel();
                try {
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                    DownloadUtils.deleteTempFile(this.context, mediaFile);
                    if (!partialFile.delete()) {
                        logger.info("Failed deleting partial file after using the valid temporary " + partialFile.getAbsolutePath());
                    }
                } finally {
                    CursorUtils.closeQuietly(inputChannel, outputChannel);
                }
            } else {
                // Progress counts from the partial length, so a resume with 4 MB already on disk
                // starts at 4 MB rather than 0.
                final ProgressStream progressStream = new ProgressStream(partialFileOutputStream, progressListener, mediaFile.fileName);
                progressStream.setStartOffset(partialFileLength);

                // Reset so the duration logged for a remote-storage failure covers only the
                // transfer.
                tStart = System.currentTimeMillis();
                transferHelper.download(context, mediaFile, progressStream, partialFileLength);
            }

            // Only freshly transferred bytes are checked here, since the cached branch was already
            // validated by isTempFileValid. A mismatching partial is deleted so the next attempt
            // restarts from zero instead of resuming on corrupted data.
            if (!isCached && !FileKeys.matchesFingerprint(mediaFile, partialFile)) {
                // Content of the partial file is invalid. We delete the file
                if (!partialFile.delete()) {
                    logger.info("Failed deleting partial file after checking content is corrupted: " + partialFile.getAbsolutePath());
                }

                throw new ETagMismatchException("Validation of downloaded file failed. It's probably corrupted");
            }

            if (!isCached) {
                // Moves the verified partial to its final name; a failed rename is thrown as
                // GeneralSecurityException, which the catch below wraps in
                // RetryOperationException.
                if (!partialFile.renameTo(outputFile)) {
                    throw new GeneralSecurityException(
                            "Failed to rename file from " + partialFile.getPath() + " to " + outputFile.getPath());
                }
            }

            finishDownload(mediaFile, outputFile);

            AnalyticsTracker.logEvent(this.context, AnalyticEvent.SuccessSave, staticParams);
        } catch (final HttpStatusException e) {
            // The HTTP status and message go into the failed-save event before the error is
            // wrapped for retry.
            staticParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e.getStatus()));
            staticParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker.logEvent(this.context, AnalyticEvent.FailSave, staticParams);
            throw new RetryOperationException(e);
        } catch (final FileNotFoundException e) {
            // The item is reported as a failed save but skipped by returning false instead of
            // being retried. This catch must come before the IOException one because
            // FileNotFoundException is its subclass.
            logger.info(String.format("FileNotFoundException while transmitting file [%s]. Moving on..", mediaFile.fileName));
            staticParams.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            staticParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker.logEvent(this.context, AnalyticEvent.FailSave, staticParams);
            return false;
        } catch (final ETagMismatchException | GeneralSecurityException | AmazonException e) {
            logger.warn(
                    String.format("%s while transmitting downloading %s", e.getClass().getSimpleName(), mediaFile.fileName),
                    e, new Object[0]);
            staticParams.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            staticParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            // Remote-storage errors also log an API call with the time elapsed since tStart and
            // the service's status and error code.
            if (e instanceof AmazonException) {
                final AmazonException amazonException = (AmazonException) e;
                final long tTake = System.currentTimeMillis() - tStart;
                AnalyticsTracker.logApiCall(this.context, false, tTake, amazonException.getHttpStatusCode(), amazonException.getErrorCode());
            }
            AnalyticsTracker.logEvent(this.context, AnalyticEvent.FailSave, staticParams);
            throw new RetryOperationException(e);
        } catch (final FileDownloadCancelException e) {
            // Rethrown as a new cancellation exception without logging a failed-save event.
            throw new FileDownloadCancelException("Canceled while downloading");
        } catch (final IOException e) {
            // Any other I/O error records status -1, logs a failed save and is rethrown wrapped in
            // a new IOException.
            staticParams.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            staticParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker.logEvent(this.context, AnalyticEvent.FailSave, staticParams);
            throw new IOException(e);
        } finally {
            // Also covers the cached branch, where the append stream was opened but never written.
            CursorUtils.closeQuietly(partialFileOutputStream);
        }

        return true;
    }

    /**
     * Waits on each queued future in order; each yields null on success or the Exception its task
     * produced. A non-null result is rethrown inside the try so the catches below classify it:
     * IOException and GeneralSecurityException propagate unchanged, and any other exception is
     * wrapped in IOException. InterruptedException or ExecutionException is only logged and not
     * counted as a failure.
     */
    @Override
    public boolean awaitCompletion()
            throws IOException, GeneralSecurityException {
        // Progress is started with the number of queued futures and the inherited timeout before
        // any waiting.
        progress.start(futures.size(), timeoutMillis);
        boolean hasOneOrMoreFailedTasks = false;
        try {

            for (final Future<Exception> future : this.futures) {
                try {

                    final Exception e = future.get();
                    if (e != null) {
                        hasOneOrMoreFailedTasks = true;
                        throw e;
                    }

                    // A cancelled sync stops waiting on the remaining futures; this is checked
                    // only after a future finished without an error.
                    if (SyncScheduler.getInstance().isCancelled()) {
                        break;
                    }
                } catch (final InterruptedException | ExecutionException e) {
                    logger.warn("[InterruptedException | ExecutionException] while completing operation. ", e, new Object[0]);
                } catch (final IOException | GeneralSecurityException e) {
                    hasOneOrMoreFailedTasks = true;
                    throw e;
                } catch (final Exception e) {
                    hasOneOrMoreFailedTasks = true;
                    logger.error("Uncaught exception thrown while performing operation. Wrapping this as an IOException", e, new Object[0]);
                    throw new IOException(e);
                }
            }
        } finally {
            // Runs on every exit, including rethrows, so shutdown happens and the finish callback
            // learns whether a task failed.
            shutdown();
            onOperationsFinished(hasOneOrMoreFailedTasks);
        }

        return !hasOneOrMoreFailedTasks;
    }

    /**
     * Static helpers that download into, locate, validate and delete a per-file copy at
     * temp/<fileId>.<ext> under the app's files directory.
     */
    public static class DownloadUtils {
        public static Logger logger = LoggerFactory.getLogger(DownloadUtils.class);

        /**
         * @param context     - Application {@link Context}
         * @param mediaFile - A MediaFile object which is to be downloaded
         * @param signal      - A signal to check if the downloader needs to be stopped
         */
        @WorkerThread
        public static void fetchMedia(@NonNull final Context context, @NonNull MediaFile mediaFile, @NonNull final CancelSignal signal)
                throws IOException {
            // The public entry passes post19 true, so live photos are fetched into a .mov temp
            // file.
            fetchMedia(context, mediaFile, signal, true);
        }

        /**
         * Appends remote content to the temp file, resuming from its current length. Live photos
         * go through downloadLivePhoto with no fingerprint check. Other files are fingerprinted
         * after the transfer and the temp file is deleted on a mismatch, and the resulting
         * IOException lets downloadTo refresh the URL and try once more.
         */
        @WorkerThread
        private static void fetchMedia(@NonNull final Context context, @NonNull MediaFile mediaFile, @NonNull final CancelSignal signal, final boolean post19)
                throws IOException {
            File partialFile = null;
            FileOutputStream output = null;
            long tStart = System.currentTimeMillis();
            try {
                final TransferHelper transferHelper = new TransferHelper();
                partialFile = resolveTempFile(context, mediaFile, post19);

                // Before each chunk written through the array overload the signal is checked; an
                // abort becomes InterruptedIOException, which downloadTo handles apart from other
                // I/O errors.
                output = new FileOutputStream(partialFile, true) {
                    @Override
                    public void write(@NonNull final byte[] buffer, final int offset, final int count)
                            throws IOException {
                        if (signal.isAborted()) {
                            throw new InterruptedIOException("Caller cancelled the download.");
                        }
                        super.write(buffer, offset, count);
                    }
                };
                try {
                    tStart = System.currentTimeMillis();
                    if (MediaFileUtils.isLivePhoto(context, mediaFile)) {
                        transferHelper.downloadLivePhoto(context, mediaFile, output, partialFile.length());
                    } else {
                        transferHelper.download(context, mediaFile, output, partialFile.length());
                        final String fingerPrint = FileFingerprints.compute(partialFile);
                        if (!fingerPrint.equals(mediaFile.fileFingerPrint)) {
                            if (!partialFile.delete()) {
                                logger.info("Failed deleting corrupted temp file: " + partialFile.getAbsolutePath());
                            }
                            throw new IOException("Downloaded file is corrupted");
                        }
                    }

                    logger.debug("File Download Successful. Saved in app data");
                } catch (final AmazonException e) {
                    // The failed API call is logged with the transfer time, then the error is
                    // rethrown unchanged.
                    final long tTake = System.currentTimeMillis() - tStart;
                    AnalyticsTracker.logApiCall(context, false, tTake, e.getHttpStatusCode(), e.getErrorCode());
                    throw e;
                }

            } finally {
                // Closed on every path; written content stays on disk for a later resume unless it
                // was deleted above.
                CursorUtils.closeQuietly(output);
            }
        }

        /**
         * @param context   - Application {@link Context}
         * @param mediaFile - A MediaFile object which is to be downloaded
         * @return - the temp file reference
         */
        @WorkerThread
        @NonNull
        public static File downloadTo(final Context context, @NonNull final MediaFile mediaFile, @NonNull final CancelSignal signal, final boolean post19) {
            // Resolves a usable URL, fetches into the temp file and returns the temp file
            // reference resolved from the media file as passed in, even after a failure. Errors
            // are logged rather than thrown, so callers must validate the returned file, for
            // example with isTempFileValid.
            MediaFile mediaFileOrigin = mediaFile;
            boolean forceUrlFetch = false;
            final File tmpFile = resolveTempFile(context, mediaFileOrigin, post19);
            final RemoteFileFetcher remoteFileFetcher = new RemoteFileFetcher(context);
            try {
                // A known file id with an invalid URL, or a URL not meant for GET, needs a new
                // locator. When isUrlForGet is true a stored database record may be used instead.
                // Otherwise a fresh URL is requested and the refreshed record saved, and
                // forceUrlFetch records that this refresh already happened.
                if ((mediaFileOrigin.fileId != null)
                        && (!URLUtil.isValidUrl(mediaFileOrigin.locatorUrl) || !mediaFileOrigin.isUrlForGet())) {
                    if (mediaFileOrigin.isUrlForGet()) {
                        final MediaFile dbMediaFile = FileDatabase.getInstance(context).getMediaFile(mediaFileOrigin.fileId);
                        if ((dbMediaFile != null) && URLUtil.isValidUrl(mediaFileOrigin.locatorUrl) && mediaFileOrigin.isUrlForGet()) {
                            mediaFileOrigin = dbMediaFile;
                        } else {
                            forceUrlFetch = true;
                            mediaFileOrigin = remoteFileFetcher.refreshUrl(mediaFileOrigin);
                            FileDatabase.getInstance(context).updateFile(mediaFileOrigin);
                        }
                    } else {
                        forceUrlFetch = true;
                        mediaFileOrigin = remoteFileFetcher.refreshUrl(mediaFileOrigin);
                        FileDatabase.getInstance(context).updateFile(mediaFileOrigin);
                    }
                }

                // Live photos get a refreshed URL unless one was just fetched above.
                if (MediaFileUtils.isLivePhoto(context, mediaFileOrigin) && !forceUrlFetch) {
                    mediaFileOrigin = remoteFileFetcher.refreshUrl(mediaFileOrigin);
                }

                fetchMedia(context, mediaFileOrigin, signal, post19);
            } catch (InterruptedIOException e) {
                // The signal decides whether the partly written temp file is removed. This catch
                // precedes the IOException one because InterruptedIOException is its subclass, so
                // a cancel never reaches the retry below.
                if (signal.shouldDeleteTempFile()) {
                    deleteTempFile(context, mediaFileOrigin);
                }
            } catch (IOException e) {
                // Any other I/O failure, including a fingerprint mismatch in fetchMedia, gets
                // exactly one retry with a refreshed, saved URL when the file id is known; a
                // failed retry is only logged.
                try {
                    if (mediaFileOrigin.fileId != null) {
                        logger.info("[" + mediaFileOrigin.fileId + "]Refreshing url and getting it again");
                        mediaFileOrigin = remoteFileFetcher.refreshUrl(mediaFileOrigin);
                        FileDatabase.getInstance(context).updateFile(mediaFileOrigin);
                        fetchMedia(context, mediaFileOrigin, signal, post19);
                    } else {
                        logger.info("[mediaFile.fileId] is null, Not refreshing url and getting it again");
                    }
                } catch (final Exception e2) {
                    logger.warn("[" + mediaFileOrigin.fileId + "] Failed getting file for the second time.", e2, new Object[0]);
                }
            } catch (final Exception e) {
                logger.info("Failed getting file." + e);
            }
            return tmpFile;
        }

        /**
         * @return associated Temp File
         */
        @NonNull
        public static File getTempFile(final Context context, @NonNull final MediaFile mediaFile) {
            // Uses post19 false, so a live photo resolves to its name or MIME extension rather
            // than mov.
            return resolveTempFile(context, mediaFile, false);
        }

        /**
         * True when the temp copy's fingerprint matches the media file; download uses this to
         * decide whether the cached copy replaces a network transfer.
         */
        public static boolean isTempFileValid(final Context context, @NonNull final MediaFile mediaFile) {
            final File file = getTempFile(context, mediaFile);
            return FileKeys.matchesFingerprint(mediaFile, file);
        }

        /**
         * Deletes temp/<fileId>.<ext>, where ext follows the last dot of fileName; id abc with
         * name IMG_1.jpg gives temp/abc.jpg. A null name or one without a dot deletes nothing, and
         * a path outside the temp directory is not deleted.
         */
        public static void deleteTempFile(final Context context, @NonNull final MediaFile mediaFile) {
            final String filename = mediaFile.fileName;
            if (filename != null) {
                final int index = filename.lastIndexOf(".");
                if ((index >= 0) && (index < mediaFile.fileName.length())) {
                    final File cached = new File(context.getFilesDir(), "temp" + File.separator + String.format("%s.%s", mediaFile.fileId, filename.substring(index + 1)));
                    if (!isInside(new File(context.getFilesDir(), "temp"), cached)) {
                        logger.info("Invalid temp file name, not deleting");
                    } else if (!cached.delete()) {
                        logger.info("Error deleting the temp file");
                    }
                }
            }
        }

        /**
         * Resolves the temp file reference
         *
         * @return a temp file reference
         */
        @NonNull
        public static File resolveTempFile(final Context context, @NonNull final MediaFile mediaFile, final boolean post19) {
            // Extension priority: mov for a live photo when post19 is set; otherwise the part
            // after the last dot of fileName, else the MIME subtype, else jpg. For example
            // fileType image/png with name clip.heic gives heic, the same type with a name lacking
            // a dot gives png, and a type ending in / with no usable name gives jpg.
            String ext = null;
            if (post19 && MediaFileUtils.isLivePhoto(context, mediaFile)) {
                ext = "mov";
            } else {
                if ((mediaFile.fileType != null) && !mediaFile.fileType.endsWith("/")) {
                    ext = mediaFile.fileType.substring(mediaFile.fileType.indexOf('/') + 1);
                } else {
                    ext = "jpg";
                }
                if (mediaFile.fileName != null) {
                    final int index = mediaFile.fileName.lastIndexOf(".");
                    if ((index >= 0) && (index < mediaFile.fileName.length())) {
                        ext = mediaFile.fileName.substring(index + 1);
                    }
                }
            }

            // Named <fileId>.<ext> in the temp directory under getFilesDir; an id that would place
            // it outside that directory raises IllegalArgumentException, and the parent directory
            // is created before returning.
            final File tmpFile = new File(context.getFilesDir(), "temp" + File.separator + String.format("%s.%s", mediaFile.fileId, ext));
            if (!isInside(new File(context.getFilesDir(), "temp"), tmpFile)) {
                throw new IllegalArgumentException("Invalid temp file name for file id: " + mediaFile.fileId);
            }
            ensureParentDirectory(tmpFile);

            return tmpFile;
        }

        /**
         * Ensure that all the directories in the parents exist
         */
        public static void ensureParentDirectory(@NonNull final File file) {
            // A failed mkdirs is only logged; opening the file afterwards then fails with an I/O
            // error.
            final File outputDirectory = file.getParentFile();
            if (!outputDirectory.exists()) {
                if (!outputDirectory.mkdirs()) {
                    logger.info("Failed creating parent directory: " + outputDirectory.getAbsolutePath());
                }
            }
        }

        /**
         * This class helps to check if the download needs to be stopped.
         */
        public interface CancelSignal {
            /**
             * Consulted after a cancelled transfer in downloadTo, to decide whether the partial
             * temp file is deleted.
             */
            boolean shouldDeleteTempFile();

            /**
             * Backs the default isAborted check that fetchMedia makes before each chunk is
             * written.
             */
            boolean isCancelled();

            /**
             * True once the caller has given up on the download, for example because the screen
             * that wanted it is gone. A cancelled download counts as given up.
             */
            default boolean isAborted() {
                return isCancelled();
            }
        }
    }
}
