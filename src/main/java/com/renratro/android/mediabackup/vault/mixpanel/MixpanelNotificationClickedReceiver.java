/*
 * Handles the broadcast sent when the user taps a displayed notification. It asks MixpanelManager
 * for an activity intent, clears the unseen badge, tracks an Opened event and starts that
 * activity. If no activity can handle the intent, the notification's url is queued as a command
 * instead. If no intent can be built, the notification's cached data is deleted.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.MixpanelManager;
import com.renratro.android.obfuscated.NotificationCache;

public class MixpanelNotificationClickedReceiver extends BroadcastReceiver {

	public static final Logger logger = LoggerFactory.getLogger(MixpanelNotificationClickedReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (!"com.renratro.android.mediabackup.vault.mixpanel.action.NotificationClicked".equals(intent.getAction()))
			return;

		MixpanelNotification notification = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
		if (notification != null) {
			Intent activityToLaunch = MixpanelManager.buildNotificationIntent(context, notification, false);

			MixpanelManager.clearUnseenBadge(context);

			// track
			AnalyticsTracker2.trackEvent(context, UIView.Opened, notification);

			if (activityToLaunch != null) {
				try {
					context.startActivity(activityToLaunch);
				} catch (ActivityNotFoundException ex) {
					logger.warn("Activity to launch not found. Checking if this is a command");
					MixpanelCommandProcessorService.enqueueCommand(notification, context);
				}
			} else {
				logger.error("Notification not valid. deleting on repository :" + notification);
				deleteNotification(new NotificationCache(context), notification);
			}
		}
	}

	public final void deleteNotification(NotificationCache repository, MixpanelNotification notification) {
		// All cached records are keyed by campaignHash. A notification without a campaign name has
		// no key, so nothing is deleted.
		String campaignName = notification.campaignHash();

		if (campaignName != null) {
			repository.deleteCachedContent(campaignName);
			repository.deleteCachedImage(campaignName);
			repository.deleteNotification(campaignName);
		}
	}
}
