/*
 * Rebuilds the analytics people profile from device state through one shared SetupManager that
 * getInstance creates on its first call. refresh takes the application context from
 * AppContextProvider and passes it to three MixpanelManager calls in a fixed order: the carrier id
 * first, then the people profile, then the people properties.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Sets the Mixpanel people profile up again from what the device knows, after
 * MixpanelManager.setupPeopleProfile has emptied it.
 */
public final class SetupManager {

    public static final Logger logger = LoggerFactory.getLogger(SetupManager.class);

    /**
     * Set only by getInstance, and null until its first call; it is public, so other code can read
     * it directly.
     */
    public static SetupManager instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized SetupManager getInstance() {
        if (instance == null) {
            instance = new SetupManager();
        }
        return instance;
    }

    /**
     * Sends the carrier id and plan, the account's fields (which also queues the full profile
     * update with the counts and sizes) and the install and permission flags. Each part skips
     * itself while its data is missing: nothing of the account is sent before an account exists.
     * Runs on the thread the profile reset calls back on.
     */
    public void refresh() {
        Context context = AppContextProvider.getAppContext();
        logger.debug("Setting up the Mixpanel people profile again.");
        MixpanelManager.updateCarrierId(context);
        MixpanelManager.updatePeopleProfile(context);
        MixpanelManager.refreshPeopleProperties(context);
    }
}
