/*
 * Refreshes the app's analytics profile when the app's own package is replaced. onAppUpgraded
 * filters the action that UpgradeReceiver hands on, updates the carrier id directly through
 * MixpanelManager, and then queues MixpanelProfileUpdateService as background work under its id
 * from JobSchedulerIds.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.home.common.receivers.UpgradeReceiver;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProfileUpdateService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

/**
 * Brings the Mixpanel profile up to the new version of the app after an upgrade. The application
 * adds it to the ListenerRegistry under app_upgrade_handler, where UpgradeReceiver finds it.
 */
public class AppUpgradeHandler implements UpgradeReceiver.AppUpgradeListener {

    public static final Logger logger = LoggerFactory.getLogger(AppUpgradeHandler.class);

    /**
     * UpgradeReceiver passes on every action it receives; only the replacement of this app's own
     * package is an upgrade. The carrier id and the plan come with the build, so the profile and
     * the super properties are updated first; the full profile update that follows also removes
     * the properties an older version used.
     */
    @Override
    public void onAppUpgraded(Context context, String intentAction) {
        // Comparing against the constant keeps a null action harmless: the method simply returns.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intentAction)) {
            return;
        }

        logger.info("App upgraded, updating the Mixpanel profile.");
        MixpanelManager.updateCarrierId(context);
        // enqueueWork hands the intent to background work. JobIntentService requires the same job
        // id for every enqueue of one service class, which is why the id comes from
        // JobSchedulerIds.
        JobIntentService.enqueueWork(context, MixpanelProfileUpdateService.class,
                JobSchedulerIds.MixpanelProfileUpdateService.getJobId(), new Intent(context, MixpanelProfileUpdateService.class));
    }
}
