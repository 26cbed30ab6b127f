/*
 * Alarm handler for the server-unavailable retry action. It resets ServerAvailability and, if
 * device setup is completed, makes sure sync jobs are scheduled, then returns true. Any other
 * action returns false without side effects.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.receivers.AlarmReceiver;
import com.renratro.android.home.settings.device.DeviceSetting;

public class ServerRetryAlarmHandler implements AlarmReceiver.AlarmHandler {
    @Override
    public boolean handleAlarm(Context context, String action) {
        if (!"com.renratro.android.home.intent.local.action.ServerUnavailableRetry".equals(action)) {
            return false;
        } else {
            ServerAvailability.reset(context);

            if ((Boolean)DeviceSetting.SetupCompleted.getValue(context)) {
                SyncNotifier.ensureJobsScheduled(context);
            }

            return true;
        }
    }
}
