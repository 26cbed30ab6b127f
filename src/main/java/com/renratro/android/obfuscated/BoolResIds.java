/*
 * Gives the flavour's generated boolean resource id a fixed name, so sync code can read the flag
 * with Resources.getBoolean.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.cricket.R;

/**
 * Feature flags of the flavour that the sync code reads.
 */
public final class BoolResIds {

    /**
     * When on, a backup runs as a foreground service and shows its progress in the sync
     * notification.
     */
    public static final int feature_foreground_service_backup = R.bool.feature_foreground_service_backup;

    private BoolResIds() {
    }
}
