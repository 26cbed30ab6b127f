/*
 * Cancels an AsyncTask in a null-safe, status-checked way, without interrupting its background
 * thread.
 */
package com.renratro.android.obfuscated;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

/**
 * Helpers for the AsyncTasks that screens start and must stop when they go away.
 */
public final class TaskUtils {

    /**
     * Cancels the task unless it is null or has already finished, so its onPostExecute never runs
     * and cannot touch a screen that is gone. Work already running in the background is left to
     * end on its own rather than interrupted, since an interrupt can break file and database work
     * half way; tasks that loop can check isCancelled to stop early.
     */
    public static void cancel(@Nullable AsyncTask<?, ?, ?> task) {
        // A task still PENDING that is cancelled here never starts doInBackground. A FINISHED one
        // is skipped, since cancelling it would have no effect.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(false);
        }
    }
}
