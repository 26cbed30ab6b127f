/*
 * Holds one process-wide cancellation flag. One side calls setCancelled(true), and long-running
 * work calls throwIfCancelled between steps to stop with a SyncCancelledException carrying the
 * given prefix.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.exception.SyncCancelledException;

public class ScanLogger {
    public static ScanLogger instance;
    public boolean cancelled;

    public static ScanLogger getInstance() {
        if (instance == null) {
            instance = new ScanLogger();
        }

        return instance;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * The flag is not reset here. It stays set until setCancelled(false) is called.
     */
    public final void throwIfCancelled(String logPrefix) throws SyncCancelledException {
        if (cancelled) {
            throw new SyncCancelledException(logPrefix);
        }
    }
}
