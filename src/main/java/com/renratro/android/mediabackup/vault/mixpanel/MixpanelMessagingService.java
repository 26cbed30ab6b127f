/*
 * Receives push messages through Mixpanel's FCM service base class and turns their string extras
 * into a MixpanelNotification. Messages without a url are dropped. For the rest, notifications
 * meant for display are stored in the cache and a Received event is tracked. The notification is
 * then queued to MixpanelNotificationService, which either shows it or runs it as a command.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.NotificationCache;
import com.mixpanel.android.mpmetrics.MixpanelFCMMessagingService;

public class MixpanelMessagingService extends MixpanelFCMMessagingService {
	public final Logger logger = LoggerFactory.getLogger(MixpanelMessagingService.class);

	@Override
	public void onMessageReceived(Context context, Intent intent) {
		logger.debug("FCM onMessageReceived " + intent.getExtras().toString());

		handleNotification(context, intent);
	}

	public final void handleNotification(Context context, Intent intent) {
		MixpanelNotification notification = parseNotification(intent);

		logger.info("Received Push Notification from mixpanel: " + notification);

		// The url is required because later steps either run it as a command or cache its content.
		if (TextUtils.isEmpty(notification.url)) {
			logger.info("Invalid notification received: " + notification);
			return;
		}

		// Only notifications meant for the system tray are saved to the cache.
		if (notification.displayNotification) {
			NotificationCache cache = new NotificationCache(context);
			cache.saveNotification(notification);
		}

		// track
		AnalyticsTracker2.trackEvent(context, UIView.Received, notification);

		// Displaying, downloading and command handling happen in the queued job, not in this
		// callback.
		Intent notifyIntent = new Intent(context, MixpanelNotificationService.class);
		notifyIntent.putExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);
		JobIntentService.enqueueWork(context, MixpanelNotificationService.class,
				JobSchedulerIds.MixpanelNotificationService.getJobId(), notifyIntent);
	}

	public final MixpanelNotification parseNotification(Intent intent) {
		MixpanelNotification result = new MixpanelNotification();
		result.campaignName = intent.getStringExtra("campaignName");
		result.title = intent.getStringExtra("title");
		result.url = intent.getStringExtra("url");
		result.trayImageUrl = intent.getStringExtra("trayImageUrl");
		result.message = intent.getStringExtra("mp_message");
		result.category = intent.getStringExtra("category");
		result.popupImageUrl =  intent.getStringExtra("popupImageUrl");
		result.popupButtonText = intent.getStringExtra("popupButtonText");
		result.popupButtonValue = intent.getStringExtra("popupButtonValue");
		// A missing or unrecognised displaySource becomes null.
		result.displaySource = MixpanelNotification.DisplaySource.getValue(intent.getStringExtra("displaySource"));
		result.displayAppHeader = readBooleanExtra("displayAppHeader", intent, true);
		// The channel is fixed to PushNotification because every object built here came in as a
		// push message.
		result.channel = MixpanelNotification.ChannelSource.PushNotification.toString();
		result.displayNotification = readBooleanExtra("displayNotification", intent, true);
		result.checkLoginCompleted = readBooleanExtra("checkLoginCompleted", intent, false);

		return result;
	}

	/**
	 * The flags arrive as strings. "TRUE" or "true" gives true, any other non-null value such as
	 * "yes" gives false, and a missing key gives the default. The defaults are true for
	 * displayAppHeader and displayNotification, and false for checkLoginCompleted.
	 */
	public final boolean readBooleanExtra(String key, Intent intent, boolean defaultValue) {
		String value = intent.getStringExtra(key);
		return value != null ? value.equalsIgnoreCase("true") : defaultValue;
	}
}
