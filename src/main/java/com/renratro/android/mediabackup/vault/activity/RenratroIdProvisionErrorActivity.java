/*
 * Shows the provisioning error layout with three actions. Go back uses the normal back behaviour,
 * Try again restarts at RenratroIdWelcomeActivity, and Contact support passes this activity to
 * AppUtils.runBackgroundTask.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AppUtils;

public class RenratroIdProvisionErrorActivity extends Activity
{
    public RenratroIdProvisionErrorActivity()
    {
        LoggerFactory.getLogger(RenratroIdProvisionErrorActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asurionid_provision_error);

        findViewById(com.renratro.android.mediabackup.vault.R.id.go_back_button).setOnClickListener((view) -> onBackPressed());
        findViewById(com.renratro.android.mediabackup.vault.R.id.try_again_button).setOnClickListener((view) -> {
            startActivity(new Intent(this, RenratroIdWelcomeActivity.class));
            // Finishing after starting the welcome screen keeps this error screen off the back
            // stack, so Back from the welcome screen does not return here.
            finish();
        });
        findViewById(com.renratro.android.mediabackup.vault.R.id.contact_support).setOnClickListener((view) -> AppUtils.runBackgroundTask(this));
    }

}
