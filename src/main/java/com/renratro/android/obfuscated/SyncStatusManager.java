/*
 * A lazily created singleton that registers itself as an Observer of the sync progress Observable.
 * It turns backup start and end events into SyncIgnoreList entries. The ignore list is the shared
 * state: update writes it on the reporting thread, and isUploadPending reads it from any caller.
 * Registration is tried again on every addListener until it succeeds, and the observing flag keeps
 * it from registering twice. End events reach listeners later, through a Runnable posted to the
 * main looper.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the backup file by file for the screens that show one file's backup state. It watches
 * the sync's progress events: a backup transfer that starts puts its file in SyncIgnoreList, and
 * one that ends, whether the file was stored or not, takes it out again and tells the listeners
 * to look at that file's state afresh.
 */
public final class SyncStatusManager implements Observer {

    public static final Logger logger = LoggerFactory.getLogger(SyncStatusManager.class);

    /**
     * The operation of a backup's progress events; downloads report operation 1.
     */
    public static final int OPERATION_BACKUP = 0;

    /**
     * Progress event types: 0 when a transfer starts or starts again, 2 when it ends.
     */
    public static final int TYPE_STARTED = 0;
    public static final int TYPE_ENDED = 2;

    public static SyncStatusManager instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized SyncStatusManager getInstance() {
        if (instance == null) {
            instance = new SyncStatusManager();
        }
        return instance;
    }

    /**
     * Copy-on-write, so the main-thread loop iterates a snapshot. A listener added or removed
     * meanwhile, even from inside updateBackupStatus, does not disturb it.
     */
    public final List<SyncStatusListener> listeners = new CopyOnWriteArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after addObserver returns, so a failed lookup leaves it false and a later call
     * tries again.
     */
    public boolean observing;

    private SyncStatusManager() {
        startObserving();
    }

    /**
     * Registers with the sync's progress observable. The Application maps it at start; should it
     * not be mapped yet, the next addListener tries again.
     */
    public synchronized void startObserving() {
        if (observing) {
            return;
        }
        try {
            Observable progressObservable = ObservableLocator.getInstance().getView(R.id.sync_progress_observable);
            progressObservable.addObserver(this);
            observing = true;
        } catch (IllegalArgumentException e) {
            logger.warn("Sync progress is not available yet; backup states are followed once it is.");
        }
    }

    public void addListener(@NonNull SyncStatusListener listener) {
        startObserving();
        // A listener added twice is still stored, and so notified, once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull SyncStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * True while the running backup is transferring the file.
     */
    public boolean isUploadPending(long fileId) {
        // True between the file's start and end events, since update adds and removes it then.
        return SyncIgnoreList.getInstance().isIgnored(fileId);
    }

    /**
     * Called on the thread that reports the progress, usually a transfer thread; listeners are
     * called on the main thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof SyncProgressEvent)) {
            return;
        }
        SyncProgressEvent event = (SyncProgressEvent) data;
        // Events of any other operation, and events whose payload is not a MediaFile, change
        // nothing.
        if (event.operation != OPERATION_BACKUP || !(event.payload instanceof MediaFile)) {
            return;
        }

        // Final because the anonymous Runnable below captures it.
        final long fileId = ((MediaFile) event.payload).id;
        // Any other type changes neither the ignore list nor the listeners.
        if (event.type == TYPE_STARTED) {
            SyncIgnoreList.getInstance().add(fileId);
        } else if (event.type == TYPE_ENDED) {
            // Removed before the post, so a listener that calls isUploadPending from
            // updateBackupStatus already gets false for this file.
            SyncIgnoreList.getInstance().remove(fileId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (SyncStatusListener listener : listeners) {
                        listener.updateBackupStatus(fileId);
                    }
                }
            });
        }
    }

    /**
     * Told when the backup is done with a file, so a screen showing it can update its backup
     * state.
     */
    public interface SyncStatusListener {
        void updateBackupStatus(long fileId);
    }
}
