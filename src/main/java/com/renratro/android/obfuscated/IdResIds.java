/*
 * Collects id resource values used as registry keys, so callers need not refer to the R class
 * directly.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Id resources used as keys of the objects the application registers at start-up.
 */
public final class IdResIds {

    /**
     * The key of the SyncProgressObservable in ObservableLocator.
     */
    public static final int sync_progress_observable = R.id.sync_progress_observable;

    private IdResIds() {
    }
}
