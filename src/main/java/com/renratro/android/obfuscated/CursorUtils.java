/*
 * Two static helpers for teardown: close checks a cursor before closing it, and closeQuietly
 * passes each item of its varargs to IoUtils.closeQuietly.
 */
package com.renratro.android.obfuscated;

import android.database.Cursor;

import androidx.annotation.Nullable;

import java.io.Closeable;

/**
 * Closes cursors and streams from finally blocks, where a value can still be null or already
 * closed.
 */
public final class CursorUtils {

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void close(@Nullable Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Closes each value in turn. Null values are skipped, and a failure on one is only logged, so
     * the ones after it are still closed.
     */
    public static void closeQuietly(@Nullable Closeable... closeables) {
        // A call with a literal null passes a null array rather than an array holding null, so the
        // array itself needs this check.
        if (closeables == null) {
            return;
        }

        for (Closeable closeable : closeables) {
            IoUtils.closeQuietly(closeable);
        }
    }
}
