/*
 * Passes files to the platform media scanner in two ways. scanFile opens one
 * MediaScannerConnection per file; the connection is added to connections once its scan is
 * requested and removed when the scan completes, and disconnectAll closes whatever is still
 * tracked. The static scanFolder walks a folder tree, collects image and video files with their
 * mime types, submits them in one MediaScannerConnection.scanFile call, and can block until the
 * completion callbacks have drained the pending set or stopped making progress.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asynchronously scan media files
 *
 */
public class MediaScanner2
{
    public static Logger logger = LoggerFactory.getLogger(MediaScanner2.class);
    /**
     * Connections are added and removed from scanner callbacks, so the list is synchronized.
     */
    public final List<MediaScannerConnection> connections = Collections.synchronizedList(new ArrayList<MediaScannerConnection>());

    public MediaScanner2()
    {
    }

    /**
     * Asynchronously scan the specified path.
     * 
     * @param context the context to access the existing application.
     * @param path the path to scan.
     * @param mimeType the mime type of the file.
     */
    public void scanFile(final Context context, final String path, final String mimeType)
    {
        // attach must run before connect, because onMediaScannerConnected uses the stored
        // connection and owner.
        final ScanConnectionClient scanClient = new ScanConnectionClient(path, mimeType);
        final MediaScannerConnection conn = new MediaScannerConnection(context, scanClient);
        scanClient.attach(conn, this);
        conn.connect();
    }

    /**
     * Disconnect all open media scanner connections.
     */
    public void disconnectAll()
    {
        // A synchronized list must be locked by hand while iterating; without the lock a callback
        // that removes an entry during the loop could cause a ConcurrentModificationException.
        synchronized (connections)
        {
            for (final MediaScannerConnection conn : connections)
            {
                conn.disconnect();
            }
        }
        connections.clear();
    }

    /**
     * Use the MediaScannerConnection API to invoke a {@link MediaScannerConnection#scanFile(Context, String[], String[], MediaScannerConnection.OnScanCompletedListener)} on all image and video files in the specified folder.
     * 
     * @param context
     * @param basePath the base folder to recursively scan
     * @param waitForCompletion whether to wait until the scan has finished
     */
    public static void scanFolder(final Context context, final String basePath, final boolean waitForCompletion)
    {
        // A missing folder, or one with no matching files, is logged and the scanner is not
        // called. When waitForCompletion is false the method returns right after submitting, and
        // the callbacks go on removing paths in the background.
        final ScanTargets targets = new ScanTargets();
        collectMediaFiles(basePath, targets);
        if (targets.files.size() > 0)
        {
            // The waiter gets its own HashSet copy of the paths, so its removals leave
            // targets.files untouched; duplicate paths collapse into one entry.
            final ScanCompletionWaiter waiter = new ScanCompletionWaiter(targets.getFilePathSet());
            logger.debug("Starting media scan.");
            MediaScannerConnection.scanFile(context, targets.getFilePaths(), targets.getMimeTypes(), waiter);
            if (waitForCompletion)
            {
                waiter.awaitCompletion();
                logger.debug("Finished media scan.");
            }
            else
            {
                logger.debug("Not waiting for media scan to finish.");
            }
        }
        else
        {
            logger.debug("No files to scan.");
        }
    }

    /**
     * Walks the tree depth first, joining names with "/". A path that does not exist or is not a
     * directory adds nothing, and a null listing is skipped. For /a holding x.jpg and sub/y.mp4,
     * if getMimeType reports image and video types, files becomes [/a/x.jpg, /a/sub/y.mp4] and
     * mimeTypes holds the two types in the same order.
     */
    public static void collectMediaFiles(final String path, final ScanTargets scanTargets)
    {
        final File pathFile = new File(path);
        if (pathFile.exists() && pathFile.isDirectory())
        {
            final String[] descendantPaths = pathFile.list();
            if (descendantPaths != null)
            {
                for (final String descendantName : descendantPaths)
                {
                    final String descendantPathString = path + "/" + descendantName;
                    final File descendantPathFile = new File(descendantPathString);
                    if (descendantPathFile.isFile())
                    {
                        final String mimeType = MimeTypes.getMimeType(descendantPathString);
                        if (mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("video")))
                        {
                            scanTargets.files.add(descendantPathString);
                            scanTargets.mimeTypes.add(mimeType);
                        }
                    }
                    else
                    {
                        // Any entry that is not a regular file is recursed into. Entries that are
                        // not directories then fail the isDirectory check and add nothing.
                        collectMediaFiles(descendantPathString, scanTargets);
                    }
                }
            }
        }
    }

    /**
     * pendingPaths is shared between the scanner callback threads and the waiting thread, and
     * every access locks on the set itself.
     */
    public static class ScanCompletionWaiter implements MediaScannerConnection.OnScanCompletedListener
    {
        public final Set<String> pendingPaths;

        public ScanCompletionWaiter(final Set<String> pendingPaths)
        {
            this.pendingPaths = pendingPaths;
        }

        public final int getPendingCount()
        {
            synchronized (pendingPaths)
            {
                return pendingPaths.size();
            }
        }

        /**
         * Polls every 100 ms. It stops when nothing is pending, or when 30 seconds pass without
         * the count dropping; each drop restarts that 30-second window. With 3 pending paths
         * finishing at 10 s and 25 s and the last never reported, it returns at about 55 s. An
         * interrupt ends the wait at once.
         */
        public void awaitCompletion()
        {
            int curWaiting = getPendingCount();
            long lastChanged = System.currentTimeMillis();
            long now = lastChanged;
            while (curWaiting > 0 && now - lastChanged < 30 * 1000)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (final InterruptedException e)
                {
                    return;
                }
                final int futureWaiting = getPendingCount();
                now = System.currentTimeMillis();
                if (futureWaiting < curWaiting)
                {
                    lastChanged = now;
                    curWaiting = futureWaiting;
                }
            }
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri)
        {
            logger.debug("Scanned " + path);
            synchronized (pendingPaths)
            {
                // Removal matches the reported path string exactly. If the scanner reports a
                // different form of the path, the entry stays, and only the 30-second stall ends
                // the wait.
                pendingPaths.remove(path);
            }
        }
    }

    /**
     * files and mimeTypes are parallel lists: entry i of one belongs with entry i of the other,
     * which is how the two arrays are passed to the scanner.
     */
    public static class ScanTargets
    {
        public final List<String> files = new ArrayList<String>();
        public final List<String> mimeTypes = new ArrayList<String>();

        public String[] getFilePaths()

        {
            return files.toArray(new String[files.size()]);
        }

        public Set<String> getFilePathSet()
        {
            final Set<String> retSet = new HashSet<String>();
            for (final String string : files)
            {
                retSet.add(string);
            }
            return retSet;
        }

        public String[] getMimeTypes()
        {
            return mimeTypes.toArray(new String[mimeTypes.size()]);
        }
    }

    /**
     * Handles the connection for a single file. It requests the scan once connected, and
     * disconnects and unregisters itself when the scan completes.
     */
    public static class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient
    {
        public String path;
        public String mimeType;
        public MediaScannerConnection connection;
        public MediaScanner2 owner;

        public ScanConnectionClient(final String path, final String mimeType)
        {
            this.path = path;
            this.mimeType = mimeType;
        }

        public void attach(final MediaScannerConnection connection, final MediaScanner2 owner)
        {
            this.connection = connection;
            this.owner = owner;
        }

        @Override
        public void onMediaScannerConnected()
        {
            try
            {
                // The connection is tracked only after the scan request has been made. If scanFile
                // throws, the error is logged and the connection is not added to
                // owner.connections.
                connection.scanFile(path, mimeType);
                // keep reference
                owner.connections.add(connection);
            }
            catch (final Exception e)
            {
                logger.error("Error while scanning file " + path + ": " + e.getClass().getName() + ": " + e.getMessage());
            }
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri)
        {
            logger.debug("Media scan of file " + path + " " + (uri != null ? "succeeded." : "failed."));
            // A null uri means the scan failed. The connection is closed and untracked either way.
            connection.disconnect();
            owner.connections.remove(connection);
        }
    }
}
