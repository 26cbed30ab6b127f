/*
 * Wraps a transfer's input stream and adds to the progress entry exactly the bytes that read or
 * skip pass on, not the bytes asked for. When cancellable is set, each read and skip first asks
 * whether the sync was cancelled. A cancel therefore ends the transfer at the next call, before
 * any further byte is taken from the underlying stream.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the bytes read from a file being transferred to its progress entry, so the sync
 * notification and the backup screen can show how far the transfer is. Bytes skipped, for
 * example the parts of a multipart upload sent before, count as done too.
 */
public class ProgressInputStream extends FilterInputStream {

    public static final Logger logger = LoggerFactory.getLogger(ProgressInputStream.class);

    /**
     * The caller owns the entry; this stream only ever adds to it and never resets it.
     */
    public final ProgressTracker2.ProgressEntry progress;
    public final String name;

    /**
     * True for a transfer of a sync: it then stops with a SyncCancelledException at the next read
     * once the sync is cancelled.
     */
    public final boolean cancellable;

    /**
     * @param retry true when an earlier attempt at this transfer failed; it is only logged, since
     *              the caller has already reset the entry's progress
     */
    public ProgressInputStream(InputStream in, ProgressTracker2.ProgressEntry progress, String name, boolean retry,
                               boolean cancellable) {
        super(in);
        this.progress = progress;
        this.name = name;
        this.cancellable = cancellable;
        if (retry) {
            logger.info("File [" + name + "] transfer started again after a failed attempt.");
        }
    }

    @Override
    public int read() throws IOException {
        checkCancelled();
        int value = super.read();
        // -1 marks the end of the stream rather than a byte, so it adds nothing.
        if (value != -1) {
            progress.addProgress(1);
        }
        return value;
    }

    /**
     * FilterInputStream.read(byte[]) comes here too, so every bulk read is counted once.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        checkCancelled();
        int count = super.read(buffer, offset, length);
        // A return of -1 at the end, or 0 for a zero length, adds nothing, so this stream never
        // lowers the progress.
        if (count > 0) {
            progress.addProgress(count);
        }
        return count;
    }

    @Override
    public long skip(long count) throws IOException {
        checkCancelled();
        // skip may pass over fewer bytes than asked, and only the real count is added: skip(1000)
        // returning 600 adds 600.
        long skipped = super.skip(count);
        if (skipped > 0) {
            progress.addProgress(skipped);
        }
        return skipped;
    }

    public final void checkCancelled() throws SyncCancelledException {
        if (cancellable) {
            ScanLogger.getInstance().throwIfCancelled("Sync cancelled while transferring " + name);
        }
    }
}
