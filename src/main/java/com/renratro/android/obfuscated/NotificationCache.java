/*
 * Maps a campaign hash to its three places on disk and reads, writes and deletes them through
 * three shared helpers: writeFile stages bytes in a temp file and renames it, readFile returns the
 * bytes or null, and deleteRecursively removes a file or a whole tree. One Gson instance
 * serialises and parses the notifications, so saving and reading agree on MixpanelNotification's
 * fields. The ids taken by the get and delete methods are the hashes the save and cache methods
 * computed; nothing here ties one campaign's entries together.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps push notifications on the device, so a notification can be shown again when the app
 * next opens and its page and image are there without a network. Everything is keyed by the
 * campaign hash (MixpanelNotification.campaignHash):
 * <ul>
 * <li>the notification itself, as JSON, in files/notifications/&lt;hash&gt;.json;</li>
 * <li>the popup image, in cache/notifications/&lt;hash&gt;.image;</li>
 * <li>the web page and its resources, in the directory cache/notifications/&lt;hash&gt;, where
 * WebResourceCache stores them and MixpanelWebViewActivity serves them from.</li>
 * </ul>
 * The notifications are kept in the files directory, which the system does not clear; the
 * content can always be fetched again.
 */
public class NotificationCache {

    public static final Logger logger = LoggerFactory.getLogger(NotificationCache.class);

    public final File notificationDirectory;
    /**
     * Holds both the <hash>.image files and the <hash> page directories, so one campaign's image
     * and page are siblings in this directory.
     */
    public final File contentDirectory;
    public final Gson gson = new Gson();

    public NotificationCache(@NonNull Context context) {
        notificationDirectory = new File(context.getFilesDir(), "notifications");
        contentDirectory = new File(context.getCacheDir(), "notifications");
    }

    /**
     * Stores the notification, replacing one stored before under the same campaign hash. A
     * notification without a campaign name has no hash and is not stored.
     */
    public boolean saveNotification(@NonNull MixpanelNotification notification) {
        // The hash becomes the file name, so saving the same campaign again targets the same file.
        String id = notification.campaignHash();
        if (id == null) {
            logger.warn("Notification without a campaign name is not cached: %s", notification);
            return false;
        }
        // Encoded as UTF-8, the charset getNotification decodes with.
        return writeFile(new File(notificationDirectory, id + ".json"), gson.toJson(notification).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the stored notification, or null when none is stored under the id or it cannot be
     * read.
     */
    @Nullable
    public MixpanelNotification getNotification(@NonNull String id) {
        byte[] json = readFile(new File(notificationDirectory, id + ".json"));
        if (json == null) {
            return null;
        }
        try {
            // Gson reports malformed or truncated JSON with unchecked exceptions, so catching
            // RuntimeException turns a damaged file into the same null as a missing one.
            return gson.fromJson(new String(json, StandardCharsets.UTF_8), MixpanelNotification.class);
        } catch (RuntimeException e) {
            logger.error("Unable to read cached notification %s", e, id);
            return null;
        }
    }

    public void deleteNotification(@NonNull String id) {
        // The recursive delete also removes a single file; for a missing file listFiles gives null
        // and exists is false, so nothing happens.
        deleteRecursively(new File(notificationDirectory, id + ".json"));
    }

    public boolean saveImage(@NonNull String id, @NonNull byte[] image) {
        return writeFile(getImageFile(id), image);
    }

    public void deleteCachedImage(@NonNull String id) {
        deleteRecursively(getImageFile(id));
    }

    public File getImageFile(@NonNull String id) {
        // Only builds the path; nothing is read or created here.
        return new File(contentDirectory, id + ".image");
    }

    /**
     * The directory the page of a campaign is cached in.
     */
    public File getContentDirectory(@NonNull String id) {
        return new File(contentDirectory, id);
    }

    /**
     * Loads the notification's page in a hidden WebView and stores the page and everything it
     * loads. Blocks until the page has loaded, failed or timed out, so it must not run on the main
     * thread. Returns true when the whole page was stored; what was stored of a failed page stays
     * and is completed from the network when the page is shown.
     */
    public boolean cacheContent(@NonNull Context context, @NonNull MixpanelNotification notification) {
        String id = notification.campaignHash();
        if (id == null) {
            return false;
        }
        File directory = getContentDirectory(id);
        // WebResourceCache only stores into a directory that exists.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            logger.error("Unable to create the cache directory %s", directory);
            return false;
        }
        // waitForCache blocks this thread and its answer is returned as is.
        return new WebResourceCache(context, notification, directory).waitForCache();
    }

    public void deleteCachedContent(@NonNull String id) {
        deleteRecursively(getContentDirectory(id));
    }

    /**
     * Writes through a temporary file that is renamed at the end, so a reader never sees a half
     * written file.
     */
    public final boolean writeFile(File file, byte[] data) {
        File directory = file.getParentFile();
        // getParentFile is null only for a bare file name; otherwise a missing parent is created
        // first.
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            logger.error("Unable to create the directory %s", directory);
            return false;
        }
        // The temp file sits next to the target, so the rename stays within one directory.
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
            // Closing before the rename ends the write; out is then nulled so the finally block
            // does not close it a second time.
            out.close();
            out = null;
            // A failed rename becomes an IOException so it takes the same cleanup path as a failed
            // write.
            if (!temp.renameTo(file)) {
                throw new IOException("Unable to rename " + temp + " to " + file);
            }
            return true;
        } catch (IOException e) {
            logger.error("Unable to write %s", e, file);
            // Removes the partial temp file; the target keeps its earlier content.
            temp.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    @Nullable
    public final byte[] readFile(File file) {
        // A missing path or a directory returns null without logging, unlike a failed read.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return IoUtils.readBytes(in);
        } catch (IOException e) {
            logger.error("Unable to read %s", e, file);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public final void deleteRecursively(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because a directory with entries cannot be deleted; a failure is only
        // logged and the walk goes on.
        if (file.exists() && !file.delete()) {
            logger.warn("Unable to delete %s", file);
        }
    }
}
