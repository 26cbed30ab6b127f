/*
 * Manages one PNG thumbnail per file under filesDir/thumbnails: it draws them from device copies,
 * downloads the cloud's version, uploads and deletes them, and queues files for download again.
 * Every path runs through getThumbnailFile, so the file's thumbnail name is the one key shared by
 * making, fetching, uploading and deleting. Whether that file exists is the only record that a
 * thumbnail is there. The static methods need only a Context; uploadThumbnail and deleteThumbnail
 * use the one given to the constructor.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.JobIntentService;

import com.google.common.io.ByteStreams;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.service.CloudDownloadService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the thumbnails of the account's files: makes one from the device's copy and uploads it
 * with the file's backup, fetches the cloud's copy for files that are only on the cloud, and
 * deletes it with the file. Also hands files whose download went wrong to the download service.
 *
 * <p>A thumbnail is a PNG of at most THUMBNAIL_SIZE pixels on its longer side, kept in the app's
 * files folder under the name MediaFile.getThumbnailFilename gives, which holds the cloud file id.
 */
public class CloudSyncScheduler {

    public static final Logger logger = LoggerFactory.getLogger(CloudSyncScheduler.class);

    /**
     * Longest side in pixels for photo thumbnails; decodePhoto derives both its sample size and
     * its final scale from it.
     */
    public static final int THUMBNAIL_SIZE = 512;

    public final Context context;

    public CloudSyncScheduler(Context context) {
        this.context = context;
    }

    /**
     * Where the file's thumbnail is kept, whether or not it has been made or fetched yet.
     */
    @NonNull
    public static File getThumbnailFile(@NonNull Context context, @NonNull MediaFile file) {
        // Only builds the path; no folder is created and nothing is read.
        return new File(new File(context.getFilesDir(), "thumbnails"), file.getThumbnailFilename());
    }

    /**
     * The image to show for the file when its own content cannot be shown, for example a video
     * the viewer cannot play or a download that failed: its thumbnail, made from the device's copy
     * or fetched from the cloud when there is none yet. When neither works, the returned file does
     * not exist.
     */
    @NonNull
    @WorkerThread
    public static File getPreviewFile(@NonNull Context context, @NonNull MediaFile file) {
        File thumbnail = getThumbnailFile(context, file);
        // A thumbnail already on disk is reused as it is.
        if (!thumbnail.exists()) {
            try {
                if (file.isOnDevice()) {
                    // The device copy is tried first, so no network is used when the file is here;
                    // a false result simply leaves the thumbnail missing.
                    createThumbnail(file, thumbnail);
                } else {
                    fetchThumbnail(context, file);
                }
            } catch (IOException e) {
                logger.warn("No preview for file " + file.fileId, e);
            }
        }
        return thumbnail;
    }

    /**
     * Downloads the cloud's thumbnail of the file. A missing or expired thumbnail url is replaced
     * by a fresh one from the server first.
     */
    @NonNull
    @WorkerThread
    public static File fetchThumbnail(@NonNull Context context, @NonNull MediaFile file) throws IOException {
        if (file.thumbUrl == null || FileKeys.isUrlExpired(file.thumbUrl)) {
            new RemoteFileFetcher(context).refreshUrl(file);
        }
        // refreshUrl can still leave no url, and without one there is nothing to request.
        if (file.thumbUrl == null) {
            throw new IOException("No thumbnail url for file " + file.fileId);
        }

        final File thumbnail = getThumbnailFile(context, file);
        // The partial file sits beside the thumbnail in the same folder, so the rename below stays
        // on one filesystem.
        final File partial = new File(thumbnail.getPath() + ".partial");
        // The thumbnails folder may not exist yet at the first fetch.
        ensureParent(thumbnail);

        GetRequest request = new GetRequest(file.thumbUrl);
        if (file.thumbHeaders != null) {
            for (HttpHeader header : file.thumbHeaders) {
                request.addHeader(header);
            }
        }
        new HttpRequestExecutor().execute(request, new HttpResponseHandler<Void>() {
            @Override
            public Void handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
                // Written aside first, so a broken download never leaves half a thumbnail behind.
                OutputStream output = new FileOutputStream(partial);
                try {
                    ByteStreams.copy(responseStream, output);
                } finally {
                    output.close();
                }
                // The thumbnail appears under its real name only once the whole body is on disk.
                if (!partial.renameTo(thumbnail)) {
                    throw new IOException("Could not store thumbnail " + thumbnail.getPath());
                }
                return null;
            }

            @Override
            public Void handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
                // Any error status becomes an exception built from the status and the body, so
                // fetchThumbnail never returns after a failed request.
                throw ThumbnailUploader.StorageResponseHandler.readStorageError(statusCode, responseStream);
            }
        });
        return thumbnail;
    }

    /**
     * Marks the file for download and starts the download service, which fetches it again; used
     * when a download came out different from the cloud's copy.
     */
    public static void schedule(@NonNull Context context, @NonNull MediaFile file) {
        // The file is stored in the database before the work is queued, so its record already
        // holds the Download operation when the service is started.
        file.fileOperation = FileOperation.Download;
        FileDatabase.getInstance(context).updateFile(file);
        // The intent carries no file; every call queues the same job id, and the operation stored
        // above is all that marks this file.
        JobIntentService.enqueueWork(context, CloudDownloadService.class,
                JobSchedulerIds.MediaCloudDownloadService.getJobId(), new Intent(context, CloudDownloadService.class));
    }

    /**
     * Makes the file's thumbnail from the device's copy, unless it exists already, and uploads it
     * to the file's thumbnail url. Returns false when no thumbnail could be made, for example from
     * a corrupt image; a refusal by the storage throws an AmazonException.
     */
    @WorkerThread
    public boolean uploadThumbnail(@NonNull MediaFile file) throws IOException {
        File thumbnail = getThumbnailFile(context, file);
        if (!thumbnail.exists() && !createThumbnail(file, thumbnail)) {
            logger.warn("Could not make a thumbnail of file [" + file.fileName + "]");
            return false;
        }

        InputStream input = new FileInputStream(thumbnail);
        try {
            // The stream is closed in finally, whether the upload succeeds or throws.
            new ThumbnailUploader(context, input, thumbnail.length(), file.thumbUploadHeaders)
                    .put(file.thumbUrl, input, thumbnail.length(), "image/png");
        } finally {
            input.close();
        }
        logger.debug("Thumbnail of file [" + file.fileName + "] uploaded.");
        return true;
    }

    public void deleteThumbnail(@NonNull MediaFile file) {
        File thumbnail = getThumbnailFile(context, file);
        // A missing file is not an error, and a failed delete is only logged before the method
        // returns normally.
        if (thumbnail.exists() && !thumbnail.delete()) {
            logger.info("Could not delete thumbnail " + thumbnail.getPath());
        }
    }

    /**
     * Draws the thumbnail from the file at file.path: a video's frame, or the photo scaled down
     * and turned upright as its EXIF orientation says. Returns false when the file cannot be
     * decoded.
     */
    public static boolean createThumbnail(@NonNull MediaFile file, @NonNull File thumbnail) throws IOException {
        // Videos take their frame from ThumbnailUtils as it is; only photos go through
        // decodePhoto's sizing and rotation.
        Bitmap bitmap = file.isVideo() ? ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Images.Thumbnails.MINI_KIND)
                : decodePhoto(file.path);
        if (bitmap == null) {
            return false;
        }

        ensureParent(thumbnail);
        OutputStream output = new FileOutputStream(thumbnail);
        try {
            // PNG is lossless, so the quality value has no effect; the result of compress is what
            // the method returns.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } finally {
            output.close();
            // The bitmap is recycled after writing whether compress succeeded or not, since it is
            // never handed back.
            bitmap.recycle();
        }
    }

    public static Bitmap decodePhoto(String path) throws IOException {
        // The bounds are read first, so only a reduced copy of a large photo is ever decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file BitmapFactory cannot read reports no positive size, and null goes back to mean it
        // cannot be decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while halving again would keep the longer side at or above 512.
        // Example: 4000 by 3000 gives 2 (2000), then 4 (1000), and stops before 8 because 500 is
        // under 512, so about 1000 by 750 is decoded.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this time the pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        // Scales to the thumbnail size, and turns the photo upright in the same step.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(decoded.getWidth(), decoded.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three rotation values add a turn; any other value leaves the photo as decoded.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        Bitmap thumbnail = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can hand back the source itself when the matrix changes nothing, and
        // recycling it then would destroy the result.
        if (thumbnail != decoded) {
            decoded.recycle();
        }
        return thumbnail;
    }

    public static void ensureParent(@NonNull File file) throws IOException {
        File parent = file.getParentFile();
        // mkdirs returns false for a folder that already exists, so isDirectory is checked first;
        // a parent that cannot be made ends in an IOException.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Could not create folder " + parent.getPath());
        }
    }
}
