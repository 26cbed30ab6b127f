package com.renratro.android.obfuscated;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Work the application does once per process, near the end of onCreate, after the locators,
 * settings and routes it needs are in place.
 */
public final class StartupTasks {

    public static final Logger logger = LoggerFactory.getLogger(StartupTasks.class);

    private StartupTasks() {
    }

    /**
     * Makes sure the backup's recurring jobs, the media-change trigger and the periodic sync, are
     * scheduled: the system drops them when the app is force-stopped, and nothing else would
     * schedule them again before the next sync. Until setup has completed this does nothing. A
     * failure is logged, not thrown, so it cannot stop the app from starting.
     */
    public static void run() {
        try {
            SyncNotifier.ensureJobsScheduled(AppContextProvider.getAppContext());
        } catch (RuntimeException e) {
            logger.error("Unable to schedule the sync jobs at start-up.", e);
        }
    }
}
