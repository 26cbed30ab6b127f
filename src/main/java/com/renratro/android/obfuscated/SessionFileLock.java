/*
 * Wraps a RandomAccessFile and the FileLock taken on its channel. lock() opens and locks the file,
 * and close() releases and closes it. close() clears the fields, so calling it again does nothing.
 */
package com.renratro.android.obfuscated;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * An exclusive lock on a file, so processes that share the file can take turns. The lock is held
 * from lock() until close(). Threads of one process must take turns by other means, since a
 * second lock on the same file from the same process fails instead of waiting.
 */
public class SessionFileLock implements Closeable {

    public final File file;
    public RandomAccessFile randomAccessFile;
    public FileLock fileLock;

    public SessionFileLock(File file) {
        this.file = file;
    }

    /**
     * Creates the file if needed and blocks until no other process holds its lock.
     */
    public void lock() throws IOException {
        // "rw" creates the file when it is missing; a missing parent directory throws
        // FileNotFoundException.
        randomAccessFile = new RandomAccessFile(file, "rw");
        // If this throws, the file stays open until close().
        fileLock = randomAccessFile.getChannel().lock();
    }

    /**
     * Releases the lock and closes the file. Safe to call when lock() was never called or failed.
     */
    @Override
    public void close() throws IOException {
        try {
            if (fileLock != null && fileLock.isValid()) {
                fileLock.release();
            }
        } finally {
            fileLock = null;
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        }
    }
}
