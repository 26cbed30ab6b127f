/*
 * Shows the stored email address to an existing user and, on Continue, starts the one-time-code
 * request for that address. The click marks the send-OTP type as "email", opens
 * RenratroIdAnimationActivity as a waiting screen and runs a RenratroIdCallTask on a background
 * executor. The task is kept in a field so that onDestroy can pass it to TaskUtils.cancel. Screen
 * views and the Continue tap are reported to AnalyticsTracker2 under the ExistingUserEnterEmail
 * screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.RenratroIdCallTask;
import com.renratro.android.obfuscated.TaskUtils;

public class RenratroIdAccountUpgradeActivity extends Activity
{
    public Button continueButton;
    public RenratroIdCallTask upgradeTask;

    public RenratroIdAccountUpgradeActivity()
    {
        LoggerFactory.getLogger(RenratroIdAccountUpgradeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asurionid_account_upgrade);

        continueButton = (Button) findViewById(com.renratro.android.mediabackup.vault.R.id.continue_button);
        TextView emailText = (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_welcome_back_email);
        emailText.setText(DeviceSetting.EmailAddress.getValue(this));

        continueButton.setOnClickListener((view) -> {
            // The type is stored before the task starts, so anything that later reads SendOtpType
            // sees "email" on this path; RenratroIdEnterMdnActivity writes "mdn" instead.
            DeviceSetting.SendOtpType.setValue(RenratroIdAccountUpgradeActivity.this, "email");
            startActivity(new Intent(RenratroIdAccountUpgradeActivity.this, RenratroIdAnimationActivity.class));
            upgradeTask = new RenratroIdCallTask(RenratroIdAccountUpgradeActivity.this, DeviceSetting.EmailAddress.getValue(RenratroIdAccountUpgradeActivity.this), false);
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            upgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AnalyticsTracker2.trackClick(RenratroIdAccountUpgradeActivity.this, UIView.Continue, UIEventScreen.ExistingUserEnterEmail);
        });

        findViewById(com.renratro.android.mediabackup.vault.R.id.contact_support).setOnClickListener((view) -> AppUtils.runBackgroundTask(this));

        AnalyticsTracker2.trackScreen(RenratroIdAccountUpgradeActivity.this, UIEventScreen.ExistingUserEnterEmail);
    }

    @Override
    public void onDestroy()
    {
        // upgradeTask is still null here if Continue was never tapped.
        TaskUtils.cancel(upgradeTask);

        super.onDestroy();
    }
}
