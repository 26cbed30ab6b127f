/*
 * Maps a RetryEvent to a directory and file under the app's files directory, and moves one
 * Serializable record in and out of that file. save writes through a temporary file and a rename;
 * load reads the object back and turns every read failure into null. Callers such as
 * RetryScheduler list the directory themselves and hand each file to load. The class keeps no
 * per-instance state.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps retry records as files, so pending retries outlive the process. Each record is the Java
 * serialization of the record object, in {@code files/retries/<category>/<type>/<retryId>}.
 */
public class RetryEventRecorder<T extends Serializable> {
    public static final Logger logger = LoggerFactory.getLogger(RetryEventRecorder.class);

    /**
     * Subdirectory of the app's files directory that holds every category.
     */
    public static final String RETRY_DIRECTORY = "retries";

    /**
     * The directory holding every record of the event's category and type.
     */
    @NonNull
    public File getDirectory(@NonNull RetryEvent event) {
        // The path is rebuilt from the application context on every call; nothing is cached.
        File root = new File(AppContextProvider.getAppContext().getFilesDir(), RETRY_DIRECTORY);
        return new File(new File(root, event.category), event.type);
    }

    @NonNull
    public File getFile(@NonNull RetryEvent event) {
        return new File(getDirectory(event), event.retryId);
    }

    /**
     * Writes the record over any earlier one of the same event. It is written to a temporary file
     * first and then renamed, so a crash while writing never leaves half a record. A failure is
     * logged and the earlier record, if any, stays.
     */
    public void save(@NonNull RetryEvent event, @NonNull T record) {
        File file = getFile(event);
        File directory = file.getParentFile();
        // mkdirs creates the category and type levels at once; on failure any earlier record stays
        // untouched.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            logger.error("Unable to create retry directory %s", directory.getAbsolutePath());
            return;
        }

        // The temporary file sits in the same directory as the record, so the rename stays inside
        // one directory.
        File temporary = new File(directory, event.retryId + ".tmp");
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temporary)));
            output.writeObject(record);
            // Closed before the rename so all buffered bytes reach the temporary file; output is
            // then nulled so the finally block does not close it again.
            output.close();
            output = null;
            if (!temporary.renameTo(file)) {
                throw new IOException("Unable to rename " + temporary + " to " + file);
            }
        } catch (IOException e) {
            logger.error("Unable to save retry %s", e, event.retryId);
            // Removes the partial temporary file, so a failed write leaves only the earlier
            // record, if any.
            temporary.delete();
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * Reads a record file back. Returns null when it cannot be read, for example one written by a
     * version of the app whose record class has changed since.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public T load(@NonNull File file) {
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // The cast is unchecked, so a record of another class is not caught here but surfaces
            // at the caller as a ClassCastException.
            return (T) input.readObject();
        } catch (IOException | ClassNotFoundException e) {
            logger.warn("Unable to read retry record %s", e, file.getName());
            // Null also covers a truncated or corrupt file; what happens to it is up to the
            // caller.
            return null;
        } finally {
            IoUtils.closeQuietly(input);
        }
    }
}
