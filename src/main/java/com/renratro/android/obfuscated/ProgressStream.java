/*
 * Wraps the output of a download and, after each write, reports the file's size so far. That size
 * is the bytes already there when the stream opened plus the bytes this stream has written.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes a download on to the file it is written to and reports how far it has got. Before each
 * write it checks whether the download was cancelled, so a cancel stops the transfer at the next
 * chunk with a FileDownloadCancelException.
 */
public class ProgressStream extends FilterOutputStream {

    @Nullable
    public final ProgressTracker.Listener listener;
    public final String name;

    /**
     * The bytes the file already held when this stream was opened on it.
     */
    public long startOffset;
    /**
     * Counts only the bytes written through this stream; startOffset is kept apart, so
     * setStartOffset can be called at any time.
     */
    public long bytesWritten;

    public ProgressStream(@NonNull OutputStream out, @Nullable ProgressTracker.Listener listener, String name) {
        super(out);
        this.listener = listener;
        this.name = name;
    }

    /**
     * Sets the bytes already written by an earlier attempt, so the progress reported includes
     * them.
     */
    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public void write(int b) throws IOException {
        // Checked before the write, so a cancelled chunk is neither written nor counted.
        SyncScheduler.getInstance().throwIfCancelled("Download of " + name + " cancelled");
        out.write(b);
        onWritten(1);
    }

    /**
     * FilterOutputStream writes an array byte by byte; this writes it whole. write(byte[]) comes
     * here too.
     */
    @Override
    public void write(@NonNull byte[] buffer, int offset, int length) throws IOException {
        SyncScheduler.getInstance().throwIfCancelled("Download of " + name + " cancelled");
        out.write(buffer, offset, length);
        // Counted only after the write returns, so a write that throws adds nothing to the
        // progress.
        onWritten(length);
    }

    /**
     * Example: with startOffset 4096 and 1000 bytes written so far, a further write of 500 reports
     * 5596 to the listener.
     */
    public final void onWritten(long count) {
        bytesWritten += count;
        // Without a listener the count still grows, but nothing is reported.
        if (listener != null) {
            listener.onProgress(startOffset + bytesWritten);
        }
    }
}
