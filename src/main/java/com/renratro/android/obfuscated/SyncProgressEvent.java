/*
 * Holds a snapshot of one transfer report: the batch's counts and byte totals, the kind of report,
 * and a live progress object for the file reported on. The state is computed once in the
 * constructor from the counts. The counts stay writable so an observer can shift them; every other
 * field is fixed.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

/**
 * One report of a running transfer batch, a backup or a download, sent through the
 * SyncProgressObservable. ProgressTracker2 makes one for each file that starts, advances or
 * completes, with the counts and byte totals of the whole batch at that moment.
 */
public class SyncProgressEvent {

    /**
     * Report types: a file's transfer started or started over, a file advanced by some bytes, a
     * file completed.
     */
    public static final int TYPE_STARTED = 0;
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_COMPLETED = 2;

    /**
     * Batch states: files are still to complete; every file queued so far has completed.
     */
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    /**
     * What the batch does: 0 for a backup, 1 for a download.
     */
    public final int operation;

    public final int type;

    /**
     * Derived from the counts when the event is made, so it stays as it was even when an
     * observer later offsets the counts.
     */
    public final int state;

    /**
     * Files completed and files queued in the batch. Not final: SyncProgressObserver adds the
     * files of an earlier run, so both count from the start of that run.
     */
    public int currentCount;
    public int totalCount;

    /**
     * Bytes transferred and bytes queued, over the whole batch.
     */
    public final long currentBytes;
    public final long totalBytes;

    /**
     * The item reported on, a MediaFile for backups and downloads.
     */
    public final Object payload;

    /**
     * The bytes of the file reported on; null when a file completes.
     */
    @Nullable
    public final SubProgress subProgress;

    /**
     * The arguments give each total before its current value, the reverse of the order the fields
     * are declared in.
     */
    public SyncProgressEvent(int operation, int type, int totalCount, int currentCount, long totalBytes,
            long currentBytes, Object payload, @Nullable SubProgress subProgress) {
        this.operation = operation;
        this.type = type;
        this.totalCount = totalCount;
        this.currentCount = currentCount;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.payload = payload;
        this.subProgress = subProgress;
        // Equal counts mean done: 3 of 3 gives STATE_DONE and 2 of 3 gives STATE_RUNNING. A batch
        // of 0 of 0, or a current count above the total, also gives STATE_DONE.
        this.state = currentCount < totalCount ? STATE_RUNNING : STATE_DONE;
    }

    /**
     * The progress of one file. The tracker keeps one per file and passes the same object with
     * every report on that file, so it shows the latest bytes, not those at the report.
     */
    public static class SubProgress {
        /**
         * Mutable and shared with the tracker, so an observer reading it later sees newer values;
         * copy the fields to keep the values of this event.
         */
        public long currentBytes;
        public long subTotalBytes;
    }
}
