/*
 * Wraps two system services for files the app writes or removes. MediaScannerConnection adds a
 * file to the media index. The ContentResolver drops a file's index entry after the file itself is
 * deleted. Both methods work on a path and keep no state besides the context and resolver.
 */
package com.renratro.android.obfuscated;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;

/**
 * Keeps the system's media index in step with the media files the app adds to or removes from
 * the device.
 */
public class MediaIndexer {

    public final Logger logger = LoggerFactory.getLogger(MediaIndexer.class);
    public final Context context;
    public final ContentResolver contentResolver;

    public MediaIndexer(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Asks the system to index the file into the given media collection, Photo or Video. The
     * index is updated in the background; this returns at once.
     */
    public void index(@NonNull String path, @NonNull Uri collection) {
        String mimeType = MimeTypes.getMimeType(path);
        if (mimeType == null) {
            mimeType = MediaType.Video.getUri().equals(collection) ? "video/*" : "image/*";
        }
        // With a null callback, nothing learns when or whether the scan finished.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }

    /**
     * Deletes the device's copy of the file and its entry in the media index; the file's record
     * stays, so a file on the cloud is still shown from there. Returns true when no copy is left
     * at the file's path.
     */
    public boolean deleteFromDevice(@NonNull MediaFile file) {
        if (file.path == null) {
            return false;
        }
        File local = new File(file.path);
        // A file that is already gone counts as deleted, so calling this twice for the same record
        // returns true both times.
        boolean deleted = local.delete() || !local.exists();
        if (deleted) {
            Uri collection = file.isVideo() ? MediaType.Video.getUri() : MediaType.Photo.getUri();
            // A file in a folder outside the media index (the app's own camera folder) has no
            // entry there, and the provider may refuse the delete; the copy is gone all the same.
            try {
                // The index entry is matched by its DATA column, which must equal the file's path
                // exactly.
                contentResolver.delete(collection, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.path});
            } catch (SecurityException e) {
                logger.info("No media index entry removed for " + file.path + ": " + e.getMessage());
            }
            logger.info("Deleted " + file.path + " from the device.");
        } else {
            logger.warn("Could not delete " + file.path + " from the device.");
        }
        return deleted;
    }
}
