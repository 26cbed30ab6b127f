/*
 * Stores objects as gzip-compressed Java-serialized files, named prefix_suffix, in a config folder
 * under the app's private "persistence" directory. saveObject first prunes old files that match
 * the prefix, then writes through storeObject, and drops the result if it is larger than
 * maxFileSize. loadObject reads the same layers back in reverse order. listObjectFiles and
 * deleteObjects work on either the one file named by config.suffix or every file whose name starts
 * with the prefix. Apart from the logger, nothing is kept between calls; every path is rebuilt
 * from the CacheConfig on each call.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ObjectFileCache<T> {
    public final Logger logger;

    public ObjectFileCache() {
        logger = LoggerFactory.getLogger(ObjectFileCache.class);
    }

    /**
     * Undoes storeObject's layers in reverse order: file, StreamWrapper, gzip, then object stream.
     * Any failure, including a missing file, a truncated file or an unknown class, deletes the
     * file and returns null. The cast to T is unchecked, so a wrong type only shows up where the
     * caller uses the result.
     */
    public T loadObject(File file) {
        InputStream inputStream = null;
        try {
            Object o;
            inputStream = new FileInputStream(file);
            inputStream = StreamWrapper.wrap(inputStream);
            inputStream = new GZIPInputStream(inputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            // The reference is replaced by the outermost stream so the finally block closes every
            // layer.
            inputStream = objectInputStream;
            o = objectInputStream.readObject();
            return (T) o;
        } catch (Exception ex) {
            // unreadable files are discarded
            logger.error("Failed to load object from file: %s", ex, file);
            file.delete();
            return null;
        } finally {
            IoUtils.closeQuietly((AutoCloseable) inputStream);
        }
    }

    public List<File> listObjectFiles(CacheConfig config) {
        if (config == null) {
            throw new IllegalStateException("Config must not be null");
        }

        // The base directory comes from the Context that ServiceLocator registers as "AppContext";
        // config.folder names a subdirectory of it.
        File directory = ((Context) ServiceLocator.getInstance().get("AppContext")).getDir("persistence", Context.MODE_PRIVATE);
        File directory2 = new File(directory, config.folder);
        if (!directory2.exists()) {
            return Collections.EMPTY_LIST;
        }

        // When a suffix is set, exactly one name is looked up; for example, prefix "a" and suffix
        // "b" give "a_b", returned alone or as an empty list.
        if (!TextUtils.isEmpty(config.suffix)) {
            File file = new File(directory2, String.format("%s_%s", new Object[]{config.prefix, config.suffix}));
            if (!file.exists()) {
                return Collections.EMPTY_LIST;
            }

            return Lists.newArrayList(file);
        }

        File[] listFiles = listMatchingFiles(config, directory2);
        // Files are ordered by last-modified time using TimeUtils.compare, the same ordering
        // pruneFiles uses to choose which files to delete.
        Arrays.sort(listFiles, new Comparator<File>() {
            @Override
            public int compare(File arg0, File arg1) {
                return TimeUtils.compare(arg0.lastModified(), arg1.lastModified());
            }
        });

        return Lists.newArrayList(listFiles);
    }

    // returns suffix
    public String saveObject(CacheConfig config, T object) {
        if (config == null) {
            throw new IllegalStateException("Config must not be null");
        }

        if (object == null) {
            throw new IllegalStateException("Payload must not be null");
        }

        File directory = ((Context) ServiceLocator.getInstance().get("AppContext")).getDir("persistence", Context.MODE_PRIVATE);
        File directory2 = new File(directory, config.folder);
        if (!directory2.exists()) {
            directory2.mkdirs();
        }

        try {
            // Pruning runs before the write, so the new file fits within maxFiles; a pruning
            // failure is only logged and the save goes ahead.
            pruneFiles(config, directory2, object, config.maxFiles);
        } catch (Exception ex) {
            logger.error("Unable to prune object files.", ex, new Object[0]);
        }

        String suffix = config.suffix;
        // With no suffix configured, each save gets a fresh UUID name and adds a file; with a
        // fixed suffix, each save overwrites the same file.
        if (TextUtils.isEmpty(suffix)) {
            suffix = UUID.randomUUID().toString();
        }

        File file = new File(directory2, String.format("%s_%s", new Object[]{config.prefix, suffix}));

        try {
            storeObject(object, file);
        } catch (Exception ex) {
            logger.error("Failed to persist object to file: %s", ex, file);
            file.delete();
        }

        // The size limit is checked against the compressed file on disk after writing, so an
        // oversized object is written and then removed.
        if (file.exists() && file.length() > config.maxFileSize) {
            file.delete();
        }

        // Null tells the caller that nothing was kept, whether the write failed or the file was
        // too large.
        if (!file.exists()) {
            suffix = null;
        }

        return suffix;
    }

    public final void storeObject(T t, File file) throws Exception {

        OutputStream outputStream = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            outputStream = fileOutputStream;
            outputStream = StreamWrapper.wrap(fileOutputStream);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            outputStream = gzipOutputStream;
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzipOutputStream);
            // Each wrapper replaces the reference so closing in finally releases every layer if
            // writing fails.
            outputStream = objectOutputStream;
            objectOutputStream.writeObject(t);
            // Closing here flushes the gzip trailer and lets a failure reach the caller.
            objectOutputStream.close();
        } finally {
            IoUtils.closeQuietly((AutoCloseable) outputStream);
        }

    }


    /**
     * Deletes whatever listObjectFiles returns: only prefix_suffix when a suffix is set, otherwise
     * every file matching the prefix.
     */
    public void deleteObjects(CacheConfig config) {
        if (config == null) {
            throw new IllegalStateException("Config must not be null");
        }

        for (File file : listObjectFiles(config)) {
            file.delete();
        }

    }

    public final void pruneFiles(CacheConfig config, File directory, T obj, int maxFiles) {
        // A maxFiles of zero or less turns pruning off.
        if (maxFiles <= 0) {
            return;
        }
        File[] listFiles = listMatchingFiles(config, directory);
        // leave room for the file about to be written
        int length = (listFiles.length + 1) - maxFiles;
        if (length <= 0) {
            return;
        }

        Arrays.sort(listFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return TimeUtils.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        for (int i = 0; i < length; i++) {
            try {
                File file = listFiles[i];
                if (file.exists()) {

                    file.delete();
                }
            } catch (Exception ex) {
                logger.warn("Unable to delete file or directory.", ex, new Object[0]);
            }

        }

    }

    public final File[] listMatchingFiles(final CacheConfig config, File file) {
        final String prefix = config.prefix;
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // A null prefix matches every file in the folder.
                if (prefix == null) {
                    return true;
                }
                else {
                    // Matching ignores case and requires the underscore; prefix "Log" matches
                    // "log_x" but not "logx". Locale.US keeps the lowercasing the same whatever
                    // the device locale.
                    return (file.getName().toLowerCase(Locale.US)).startsWith(prefix.toLowerCase(Locale.US) + "_");
                }
            }
        });
    }
}
