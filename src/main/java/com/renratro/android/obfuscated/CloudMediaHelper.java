/*
 * Picks the image that stands for a media item in a tile, puts it on screen with Glide, and fills
 * in missing thumbnails in the background. The device copy is preferred whenever it still exists.
 * Otherwise the thumbnail kept by CloudSyncScheduler is used; update downloads it once, and later
 * calls find it on disk.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

/**
 * Shows the explore, album and people tiles for files that may be only on the cloud. A file on
 * the device is shown from its own copy; a cloud-only file from its thumbnail, which update
 * fetches once the file is known to explore.
 */
public class CloudMediaHelper {

    public static final Logger logger = LoggerFactory.getLogger(CloudMediaHelper.class);

    /**
     * Fetches the thumbnail of a cloud-only file unless it is already kept. A failed fetch is only
     * logged; the tile then shows its placeholder until a later update succeeds.
     */
    @WorkerThread
    public static void update(@NonNull Context context, @NonNull MediaFile file) {
        // A file without a cloud id has no thumbnail to fetch, and a thumbnail already on disk is
        // never fetched again.
        if (file.fileId == null || CloudSyncScheduler.getThumbnailFile(context, file).exists()) {
            return;
        }
        try {
            CloudSyncScheduler.fetchThumbnail(context, file);
        } catch (IOException e) {
            logger.warn("Unable to fetch the thumbnail of " + file.fileId + ": " + e);
        }
    }

    /**
     * The image to show for the file: its device copy while that exists, else its kept thumbnail,
     * else null when neither is there yet.
     */
    @Nullable
    public static File getDisplayFile(@NonNull Context context, @NonNull MediaFile file) {
        // A file marked as on the device whose copy was removed falls through to the thumbnail.
        if (file.isOnDevice() && file.path != null) {
            File local = new File(file.path);
            if (local.exists()) {
                return local;
            }
        }
        File thumbnail = CloudSyncScheduler.getThumbnailFile(context, file);
        return thumbnail.exists() ? thumbnail : null;
    }

    /**
     * Loads the file's image into a tile, cropped to fill it. Without a file or an image the tile
     * shows the grey placeholder.
     */
    public static void loadThumbnail(@NonNull ImageView imageView, @Nullable MediaFile file) {
        // A null file and a null result from getDisplayFile both reach Glide as a null model.
        File source = file == null ? null : getDisplayFile(imageView.getContext(), file);
        Glide.with(imageView)
                .load(source)
                .placeholder(com.renratro.android.mediabackup.vault.cricket.R.color.light_gray_background_color)
                .centerCrop()
                .into(imageView);
    }
}
