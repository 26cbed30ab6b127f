/*
 * Wraps an InputStream so that read and skip failures are stored instead of thrown, and recycles
 * wrappers through a shared pool. Callers get an instance from obtain and read from it. Because a
 * failed read looks like end of stream, they then check getException. Finally they call release,
 * which clears the state and returns the object to the pool for the next obtain.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A proxy InputStream that intercepts and stores {@link IOException}s
 * thrown by the proxied InputStream so that they can be inspected later.
 *
 */
public class ExceptionCatchingInputStream extends InputStream {

    /**
     * Shared pool of released wrappers. Every access locks the queue itself, because obtain and
     * release may run on different threads.
     */
    public static final Queue<ExceptionCatchingInputStream> POOL =
            Util.createQueue(0);

    public InputStream wrapped;
    public IOException exception;

    @NonNull
    public static ExceptionCatchingInputStream obtain(@NonNull InputStream toWrap) {
        ExceptionCatchingInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setStream(toWrap);
        return result;
    }

    public void setStream(@NonNull InputStream toWrap) {
        wrapped = toWrap;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    /**
     * An IOException is kept in exception and -1 is returned, so a failed read ends the caller's
     * loop like end of stream. Only getException tells the two cases apart.
     */
    @Override
    public int read(byte[] buffer) {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    /**
     * On failure this reports 0 bytes skipped and keeps the exception for getException.
     */
    @Override
    public long skip(long byteCount) {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            return 0;
        }
    }

    /**
     * Returns the last exception caught while reading or skipping.
     *
     * @return The last exception, or null if none occurred.
     */
    @Nullable
    public IOException getException() {
        return exception;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public int read() {
        try {
            return wrapped.read();
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    /**
     * Clearing both fields means the next obtain starts with no stale stream or error. The
     * instance must not be used after this call, since another caller may already hold it.
     */
    public void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(ExceptionCatchingInputStream.this);
        }
    }
}
