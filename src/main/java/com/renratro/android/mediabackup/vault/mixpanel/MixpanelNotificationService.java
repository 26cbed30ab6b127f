/*
 * Shows a received push notification in the system tray, or forwards it to the command processor
 * when it is not meant to be shown. Before showing, it checks the setup gate and caches the page
 * content or popup image. It then builds a notification whose tap and dismissal reach the clicked
 * and deleted receivers as broadcasts, and posts it under a fixed tag and id. Finally it stores
 * the campaign hash and unseen flag, broadcasts a badge update and tracks Displayed. Image
 * downloads run synchronously on the job's worker thread.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.google.common.io.ByteStreams;
import com.renratro.android.obfuscated.CursorUtils;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.NotificationIds;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MixpanelNotificationService extends JobIntentService {
	public static final Logger logger = LoggerFactory.getLogger(MixpanelNotificationService.class);

	@Override
	public void onHandleWork(@NonNull Intent intent) {
		if (!intent.hasExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification"))
			return;

		MixpanelNotification notification = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");

		// if notification has condition to not show when the intro was not complete, then don't show it
		if (notification.checkLoginCompleted) {
			// The setting value is cast to Boolean and unboxed.
			boolean isSetupCompleted = (Boolean) DeviceSetting.SetupCompleted.getValue(this);
			if (!isSetupCompleted)
				return;
		}

		if (!notification.displayNotification) {
			// since this notification does not ask to display notification in the system tray,
			// do not download any resource (incl. thumbnails) from server and try to launch the
			// associated action
			MixpanelCommandProcessorService.enqueueCommand(notification, this);
			return;
		}

		// The cache is opened only for notifications that will be shown.
		NotificationCache repository = new NotificationCache(this);

		// if notification doesn't have url or is command url, then no need to download web-page for it.
		// otherwise, try downloading web-page so an offline web page could be cached.
		cacheNotificationContent(repository, notification);

		Notification systemNotification = buildNotification(notification);

		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel. The channel id and name both come from
		// app_name, and the builder below must use the same id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chan = new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			if (nm != null) {
				nm.createNotificationChannel(chan);
			}
			logger.debug("MixpanelNotificationService onHandleWork AndroidO");
		}
		// A fixed tag and id mean each new notification replaces the one shown before it.
		nm.notify(NotificationIds.TAG, R.id.notification_mp_notification, systemNotification);

		// Stores the campaign hash, which is null when the notification has no campaign name.
		MixpanelNotificationSetting.LastNotificationId.setValue(this, notification.campaignHash());
		MixpanelNotificationSetting.HasUnseenNotification.setValue(this, true);

		// update badge
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge"));

		// track
		AnalyticsTracker2.trackEvent(this, UIView.Displayed, notification);
	}

	public final void cacheNotificationContent(NotificationCache repository, MixpanelNotification notification) {
		// Command urls and invalid urls are not cached; for them only the popup image is cached
		if (!URLUtil.isValidUrl(notification.url) || notification.url.startsWith(getString(R.string.app_scheme))) {
			// For non-cacheable urls only a valid popup image is downloaded. A failed download
			// saves nothing.
			if (URLUtil.isValidUrl(notification.popupImageUrl)) {
				byte[] image = downloadImage(notification.popupImageUrl);
				if (image != null)
					repository.saveImage(notification.campaignHash(), image);
			} else
				logger.debug("Content of notification url is not cacheable %s", notification.url);
			return;
		}

		logger.debug("Caching notification content of url %s", notification.url);

		// The cache result is only logged; the notification is shown either way.
		boolean result = repository.cacheContent(this, notification);
		logger.debug("Caching done. Result: " + result);
	}

	/**
	 * Falls back to big text in three cases: the tray image URL is invalid, the download fails, or
	 * the bytes do not decode into a bitmap.
	 */
	public final Notification.Style buildStyle(MixpanelNotification notification) {
		if (!URLUtil.isValidUrl(notification.trayImageUrl)) {
			return new Notification.BigTextStyle()
					.bigText(notification.message);
		}

		logger.debug("Downloading notification tray image from " + notification.trayImageUrl);
		Bitmap image = null;
		byte[] imageData = downloadImage(notification.trayImageUrl);
		if (imageData != null)
			image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

		return image == null ?
				// show big text when image download failed
				new Notification.BigTextStyle()
						.bigText(notification.message) :
				// show image when image download is successful
				new Notification.BigPictureStyle()
						.bigPicture(image)
						.setSummaryText(notification.message);
	}

	public final Notification buildNotification(MixpanelNotification notification) {
		Bundle clickedExtras = new Bundle(1);
		clickedExtras.putParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);

		// Both PendingIntents use request code 0 but target different receivers with different
		// actions, so they stay separate. FLAG_UPDATE_CURRENT replaces the extras of an existing
		// matching PendingIntent with this notification.
		PendingIntent clickedIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(this, MixpanelNotificationClickedReceiver.class)
						.putExtras(clickedExtras)
						.setAction(
								"com.renratro.android.mediabackup.vault.mixpanel.action.NotificationClicked"), PendingIntent.FLAG_UPDATE_CURRENT);

		Bundle deletedExtras = new Bundle(1);
		deletedExtras.putParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);

		PendingIntent deletedIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(this, MixpanelNotificationDeletedReceiver.class)
						.putExtras(deletedExtras)
						.setAction(
								"com.renratro.android.mediabackup.vault.mixpanel.action.NotificationDeleted"), PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id must match the channel created in onHandleWork.
			builder = new Notification.Builder(this, getString(R.string.app_name));
		} else {
			builder = new Notification.Builder(this);
		}

		builder.setTicker(notification.message).setWhen(System.currentTimeMillis());
		// The accent color and the small icon come from another package's R class.
		int accentColor = getColor(com.renratro.android.mediabackup.vault.cricket.R.color.notification_accent_color);
		builder.setColor(accentColor);
		builder.setContentTitle(TextUtils.isEmpty(notification.title) ? getString(R.string.app_name) : notification.title)
				.setContentText(notification.message);

		builder.setContentIntent(clickedIntent)
				.setStyle(buildStyle(notification))
				.setDeleteIntent(deletedIntent);

		builder.setSmallIcon(com.renratro.android.mediabackup.vault.cricket.R.drawable.sync_notification_success);

		// build the notification object then set the auto cancel flag
		Notification result = builder.build();
		// The flag is added after build so that tapping the notification also dismisses it.
		result.flags |= Notification.FLAG_AUTO_CANCEL;

		return result;
	}

	/**
	 * Returns the full response body, or null when opening or reading the connection throws an
	 * IOException.
	 */
	public final byte[] downloadImage(String url) {
		InputStream in = null;

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			in = connection.getInputStream();

			// The whole image is read into memory in one array.
			return ByteStreams.toByteArray(in);
		} catch (IOException ex) {
			logger.warn("Failed to image from " + url);
		} finally {
			// Runs on both the success and failure paths, so the stream is closed either way.
			CursorUtils.closeQuietly(in);
		}

		return null;
	}
}
