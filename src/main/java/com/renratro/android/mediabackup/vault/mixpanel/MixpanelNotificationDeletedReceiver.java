/*
 * Tracks a Cleared analytics event when the user dismisses a displayed notification, through the
 * delete broadcast set up by MixpanelNotificationService; broadcasts with another action or
 * without a notification are ignored.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;

public class MixpanelNotificationDeletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.renratro.android.mediabackup.vault.mixpanel.action.NotificationDeleted".equals(intent.getAction()))
			return;

		MixpanelNotification notification = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
		if (notification != null) {
			// track
			AnalyticsTracker2.trackEvent(context, UIView.Cleared, notification);
		}
	}
}
