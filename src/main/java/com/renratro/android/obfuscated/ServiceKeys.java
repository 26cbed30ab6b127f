/*
 * Constants holding resource ids that serve as the keys both sides look up. The private
 * constructor means the class is never instantiated.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Keys under which the application registers the sync service, the screen its notification opens
 * and the sync progress observable, so the sync code can reach them without naming their classes.
 */
public final class ServiceKeys {

    /**
     * The JobService that runs a sync, registered in ActivityLocator.
     */
    public static final int sync_service = R.id.sync_service;

    /**
     * The main screen, registered in ActivityLocator; the sync notification opens it.
     */
    public static final int sync_main_activity = R.id.sync_main_activity;

    /**
     * The SyncProgressObservable, registered in ObservableLocator.
     */
    public static final int sync_progress_observable = R.id.sync_progress_observable;

    private ServiceKeys() {
    }
}
