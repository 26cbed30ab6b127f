/*
 * Handles each enqueued work item with one call to ProfileUpdater.updateMixpanelProfile on
 * JobIntentService's background thread. The intent's contents are ignored, so every enqueue sends
 * the whole profile once. A failure is only logged, and nothing here retries it.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ProfileUpdater;

/**
 * Sends the device's people profile to Mixpanel once, right away: enqueued when the account
 * fields of the profile change and after each sync, so the counts and sizes are current. The
 * daily update is MixpanelProfileUpdateJobService.
 */
public class MixpanelProfileUpdateService extends JobIntentService {

    public static final Logger logger = LoggerFactory.getLogger(MixpanelProfileUpdateService.class);

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Nothing is sent before setup completes; that also counts as done.
        if (!ProfileUpdater.updateMixpanelProfile(this)) {
            logger.warn("Mixpanel profile update failed; the next update sends it again.");
        }
    }
}
