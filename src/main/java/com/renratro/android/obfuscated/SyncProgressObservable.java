/*
 * Extends java.util.Observable so every report reaches every observer: notifyObservers sets the
 * changed flag each time and remembers the last SyncProgressEvent. The sync job's start, stop and
 * completion calls clear that memory, so getLatestEvent returns null between runs.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renratro.android.home.sync.enums.SyncDirection;

import java.util.Observable;

/**
 * The progress of the sync, for the screens and the notification that show it. The transfers
 * report each step as a {@link SyncProgressEvent}; every observer gets it on the reporting thread,
 * usually a transfer thread. The application maps one instance under sync_progress_observable in
 * the ObservableLocator, and the sync job tells it when a run starts and ends.
 */
public class SyncProgressObservable extends Observable {

    public final Context context;

    /**
     * Kept so a screen that opens in the middle of a run can show where it stands. Written on
     * transfer threads and read on the main thread.
     */
    public volatile SyncProgressEvent latestEvent;

    public SyncProgressObservable(Context context) {
        this.context = context;
    }

    /**
     * Events of an earlier run are no longer current once a new one starts.
     */
    public void onSyncStarted(SyncDirection direction) {
        latestEvent = null;
    }

    public void onSyncStopped() {
        latestEvent = null;
    }

    public void onSyncCompleted() {
        latestEvent = null;
    }

    /**
     * The last event of the running sync, or null when the sync has not reported yet or is not
     * running.
     */
    @Nullable
    public SyncProgressEvent getLatestEvent() {
        return latestEvent;
    }

    /**
     * Observable notifies only after setChanged, which is set here for every event, so observers
     * hear of each one. Synchronized so that two threads reporting at once cannot both set the
     * flag before either notifies, which would drop the second event.
     */
    @Override
    public synchronized void notifyObservers(Object object) {
        if (object instanceof SyncProgressEvent) {
            // Objects of other types still reach the observers, but they do not replace the latest
            // event.
            latestEvent = (SyncProgressEvent) object;
        }
        setChanged();
        // Observable locks on this same object, and this override already holds that lock. All
        // observers' update calls for one event therefore finish before another thread's event is
        // delivered, so a slow observer holds up every reporting thread.
        super.notifyObservers(object);
    }
}
