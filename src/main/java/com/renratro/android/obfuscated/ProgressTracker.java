/*
 * Keeps one job's position under the instance lock. start clears it and sets the part count and
 * deadline, workers call update as they go, and any thread may read getProgress or isOverdue.
 * update replaces the whole position, so progress goes back if a lower part is reported.
 */
package com.renratro.android.obfuscated;

import android.os.SystemClock;

/**
 * Works out how far a job made of several parts has got, as a fraction from 0 to 1. Each part
 * counts the same; the part being worked on adds the share of it that is done. For example, the
 * second of four parts half done gives (1 + 0.5) / 4 = 0.375.
 *
 * A job may be given a time budget when it starts; once that is used up the job is overdue, and
 * the worker can stop taking on further parts.
 */
public class ProgressTracker {

    public int partCount = 1;
    public int currentPart;
    public long currentTotal;
    public long currentDone;

    /**
     * The uptime by which the job should be over, or 0 when it has no budget.
     */
    public long deadline;

    /**
     * Starts tracking a job of the given number of parts from nothing done.
     *
     * @param timeoutMillis the time the job may take, or 0 or less for no limit
     */
    public synchronized void start(int partCount, long timeoutMillis) {
        reset();
        // A count of 0 or less becomes 1, so getProgress never divides by zero.
        this.partCount = Math.max(1, partCount);
        // uptimeMillis stops in deep sleep, so the budget counts awake time only. A 30000 ms
        // budget started at uptime 1000000 ends at 1030000.
        this.deadline = timeoutMillis > 0 ? SystemClock.uptimeMillis() + timeoutMillis : 0L;
    }

    /**
     * Records how much of a part is done. The parts before it count as done.
     *
     * @param part  the index of the part, from 0
     * @param total the size of the part, in any unit, such as bytes or microseconds
     * @param done  how much of the part is done, in the same unit
     */
    public synchronized void update(int part, long total, long done) {
        currentPart = part;
        currentTotal = total;
        currentDone = done;
    }

    public synchronized float getProgress() {
        // A part of total 0 adds nothing, and done is clamped to the part, so 150 done of 100
        // counts as the whole part.
        float partDone = currentTotal > 0 ? Math.min(1f, Math.max(0f, (float) currentDone / currentTotal)) : 0f;
        // A part index past the end is clamped to partCount, and the sum is then capped: part 4 of
        // 4 half done gives 4.5 / 4, reported as 1.
        float progress = (Math.min(currentPart, partCount) + partDone) / partCount;
        return Math.min(1f, progress);
    }

    /**
     * Back to nothing done, with a single part and no time budget.
     */
    public synchronized void reset() {
        partCount = 1;
        currentPart = 0;
        currentTotal = 0L;
        currentDone = 0L;
        deadline = 0L;
    }

    public synchronized boolean isOverdue() {
        // With no budget the job is never overdue; with one, it is overdue only strictly after the
        // deadline.
        return deadline > 0 && SystemClock.uptimeMillis() > deadline;
    }

    /**
     * Told the bytes of a transfer written so far, counting those a resumed transfer already had.
     */
    public interface Listener {
        void onProgress(long bytesWritten);
    }
}
