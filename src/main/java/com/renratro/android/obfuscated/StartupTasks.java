/*
 * Holds one static entry point, run, which the application calls once while starting. run first
 * makes sure the sync jobs are scheduled, then, while the device still has no unique id, starts
 * ShareAppDistinctIdService. Each step has its own catch, so a failure in the first does not stop
 * the second.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.service.ShareAppDistinctIdService;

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
        // Uses the application Context, which lives as long as the process, so nothing here holds
        // on to a screen.
        Context context = AppContextProvider.getAppContext();
        try {
            SyncNotifier.ensureJobsScheduled(context);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, so the start continues on to the id check below.
            logger.error("Unable to schedule the sync jobs at start-up.", e);
        }
        // Until the device has a unique id, each start asks for one, with its campaign values.
        if (DeviceSetting.DeviceUniqueId.getValue(context) == null) {
            try {
                // startService throws IllegalStateException when the app is not allowed to start a
                // background service. The failure is logged, and because the id is still null, the
                // next start tries again.
                context.startService(new Intent(context, ShareAppDistinctIdService.class));
            } catch (IllegalStateException e) {
                logger.error("Unable to start the distinct id service at start-up.", e);
            }
        }
    }
}
