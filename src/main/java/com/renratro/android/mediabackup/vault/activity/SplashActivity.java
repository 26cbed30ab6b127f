/*
 * Routes the launcher tap to the right first screen and takes itself off the back stack.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.AppUtils;

/**
 * The launcher. It shows nothing of its own: it hands over at once to the screen the account is
 * ready for, as AppUtils.navigateToMainOrWelcome decides (a welcome screen before setup, the main
 * screen after it, the Renratro ID upgrade when that step is missing), and closes so that Back
 * does not return to it.
 */
public class SplashActivity extends Activity {

    public final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("Routing from the launcher");
        // The next screen is started before finish(), so it is already on its way when this one
        // closes; false is passed as it stands.
        AppUtils.navigateToMainOrWelcome(this, false);
        finish();
    }
}
