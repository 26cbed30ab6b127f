/*
 * Holds the resource ids of the sync code's integer values; Resources.getInteger turns an id into
 * the value itself, here the delay in milliseconds.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Integer resources of the sync code.
 */
public final class IntegerResources {

    /**
     * The interval of the periodic sync job in milliseconds. JobScheduler runs periodic jobs at
     * most every 15 minutes, so a smaller value acts as 15 minutes.
     */
    public static final int sync_periodic_delay = R.integer.sync_periodic_delay;

    private IntegerResources() {
    }
}
