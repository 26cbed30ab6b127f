/*
 * One shared instance holds two volatile flags that the UI thread and download threads both use. A
 * download calls setSyncEnabled(false), which also clears any earlier cancel. The cancel button
 * calls setSyncEnabled(true), which raises the cancel flag. The downloader polls isCancelled or
 * throwIfCancelled, and schedule, called last, clears the flag and starts sync again. Between the
 * cancel and schedule, isSyncEnabled already reads true while isCancelled still reads true.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.exception.FileDownloadCancelException;

/**
 * Coordinates the user's downloads from the cloud with the sync. A download the user starts turns
 * sync off first, so the files it marks for download are not changed by a sync meanwhile. Turning
 * sync back on while it is off, as the download's cancel button does, asks the download to stop:
 * the downloader checks for it between files and between chunks.
 */
public final class SyncScheduler {

    public static SyncScheduler instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized SyncScheduler getInstance() {
        if (instance == null) {
            instance = new SyncScheduler();
        }
        return instance;
    }

    /**
     * Both are read from download threads while the UI thread sets them, hence volatile. Sync is on
     * until a download turns it off.
     */
    public volatile boolean syncEnabled = true;
    public volatile boolean cancelRequested;

    /**
     * Turning sync off starts a download with no cancel pending; turning it on again while it is
     * off cancels that download.
     */
    public synchronized void setSyncEnabled(boolean syncEnabled) {
        // cancelRequested is written before syncEnabled, so a thread that sees the new syncEnabled
        // also sees the matching cancel state. Trace: while sync is on, false gives cancel false
        // and sync off; true then gives cancel true and sync on; a second true changes neither
        // flag.
        if (!syncEnabled) {
            cancelRequested = false;
        } else if (!this.syncEnabled) {
            cancelRequested = true;
        }
        this.syncEnabled = syncEnabled;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * True from the cancel until the cancelled download's files are settled and schedule is
     * called.
     */
    public boolean isCancelled() {
        return cancelRequested;
    }

    /**
     * Throws when the download has been cancelled; the message says where it stopped.
     */
    public void throwIfCancelled(String message) throws FileDownloadCancelException {
        if (cancelRequested) {
            throw new FileDownloadCancelException(message);
        }
    }

    /**
     * Called once the files of a cancelled download are settled: the cancel has been handled, and
     * a sync run is asked for, so the backup goes on where the download interrupted it.
     */
    public void schedule(boolean runAsForegroundService) {
        // Cleared before the sync is triggered, so the new run does not find the old cancel still
        // set.
        cancelRequested = false;
        Context context = ServiceLocator2.getInstance().get("AppContext");
        SyncNotifier.triggerSync(context, runAsForegroundService);
    }

    private SyncScheduler() {
    }
}
