/*
 * Handles taps on a camera notification. It logs a click event with the name carried in the
 * intent, opens the camera launch command as a view intent only for the launch action, and then
 * unregisters the camera callback in every case.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.CameraLauncher;

public class SpacelessCameraNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsTracker2.trackEvent(context, UIView.ActionClick,
                intent.getStringExtra("com.renratro.android.mediabackup.vault.service.extra.SpacelessCameraNotificationIntentName"));

        if ("com.renratro.android.mediabackup.vault.service.action.SpacelessCameraLaunch".equals(intent.getAction())) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.cta_command_launch_camera)));
            // NEW_TASK is required because a receiver context has no activity task to start into.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
        CameraLauncher.unregisterCameraCallback(context);
    }
}
