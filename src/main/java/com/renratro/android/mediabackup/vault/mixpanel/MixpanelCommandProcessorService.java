/*
 * Runs commands that arrive as the host part of a notification URL, on a background job queue. The
 * enqueue methods put the URL into the intent data and the notification into an extra, then queue
 * the work under a fixed job id. onHandleWork reads the host back in lowercase and dispatches on
 * it. Afterwards it may schedule a sync, and it tracks an analytics event for every notification
 * it receives. Helper methods carry out single commands and send local broadcasts so that open
 * screens can react.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppLauncher;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ExploreCacheManager;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.MixpanelManager;
import com.renratro.android.obfuscated.ProfileUpdater;
import com.renratro.android.obfuscated.ReportingEvents;
import com.renratro.android.obfuscated.SyncNotifier;

import java.io.IOException;

public class MixpanelCommandProcessorService extends JobIntentService {

	public static final Logger logger = LoggerFactory.getLogger(MixpanelCommandProcessorService.class);

	public static void enqueueCommand(@NonNull MixpanelNotification notification, @NonNull Context context) {
		// The notification's own url is the command, so its host names the action to run.
		enqueueCommandUrl(notification, notification.url, context);
	}

	@Override
	public void onHandleWork(@NonNull Intent intent) {
		Uri uri = intent.getData();
		// Only the host selects the command, and lowercasing makes the match case-insensitive: a
		// URI whose host is StartBackup becomes "startbackup". Query parameters do not affect the
		// choice of command.
		String commandUri = uri != null && uri.getHost() != null ? uri.getHost().toLowerCase() : null;
		if (commandUri == null) {
			logger.debug("Command is null. Ignoring this one.");
			return;
		}
		logger.debug("Processing command: " + commandUri);
		MixpanelNotification notification = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
		// Without the notification extra nothing runs, and the analytics event is skipped as well.
		if (notification == null)
			return;

		// Sync defaults to on. Commands that only touch the UI or app state switch it off.
		// sendreportingevents, joinmixpanelexperiments and executemixpaneltweaks keep the default,
		// updateprofiles uses its return value, and startbackup also asks for a backup start.
		boolean isBackupStartRequired = false;
		boolean isBackupRequested = false;
		boolean isSyncRequired = true;

		switch (commandUri) {
			case "enablecellularbackup":
				enableCellularBackup();
				isSyncRequired = false;
				break;
			case "callsupport":
				openHomeApp();
				isSyncRequired = false;
				break;
			case "exitapp":
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent("com.renratro.android.mediabackup.vault.activity.action.FinishMixpanelWebView"));
				isSyncRequired = false;
				break;
			case "resetapp":
				AppResetter.resetApp(this, null);
				isSyncRequired = false;
				break;
			case "openappstore":
				AppLauncher.openAppStore(this, getPackageName());
				isSyncRequired = false;
				break;
			case "messageus":
				AppUtils.runBackgroundTask(this);
				isSyncRequired = false;
				break;
			case "sendreportingevents":
				ReportingEvents.sendStoredEvents(this);
				break;
			case "updateprofiles":
				// A sync is scheduled only when the profile update returns true.
				isSyncRequired = ProfileUpdater.updateMixpanelProfile(this);
				break;
			case "startbackup":
				isBackupStartRequired = true;
				isBackupRequested = true;
				break;
			case "joinmixpanelexperiments":
				MixpanelManager.joinExperiments(this);
				break;
			case "resetexplorecache":
				resetExploreCache();
				isSyncRequired = false;
				break;
			case "executemixpaneltweaks":
				FeatureFlags.setDefaults(this);
				break;
			case "offerwebview":
				// The whole URI is passed because the target address is taken from its url= part.
				openOfferWebView(uri);
				isSyncRequired = false;
				break;
			// Unknown commands start no sync, but they still reach the tracking call below.
			default:
				logger.debug("Command [" + commandUri + "] is not supported. Ignoring this one.");
				isSyncRequired = false;
				break;
		}

		if (isSyncRequired) {
			logger.debug("Starting sync after successful mixpanel command: " + commandUri);
			SyncNotifier.scheduleSyncJob(this, "Mixpanel", isBackupStartRequired, isBackupRequested);
		}

		// The type and typeName query parameters are passed as-is and are null when absent from
		// the URI.
		AnalyticsTracker2.trackEventWithType(this, UIView.ActionInitiated, notification, uri.getQueryParameter("type"), uri.getQueryParameter("typeName"), false);
	}

	/**
	 * The URL travels as the intent data and is parsed back in onHandleWork. Every command for
	 * this service is queued under the one job id that JobIntentService expects per service class.
	 */
	public static void enqueueCommandUrl(@NonNull MixpanelNotification notification, @NonNull String url,
											@NonNull Context context) {
		Intent intent = new Intent(context, MixpanelCommandProcessorService.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);
		enqueueWork(context, MixpanelCommandProcessorService.class,
				JobSchedulerIds.MixpanelCommandProcessorService.getJobId(), intent);
	}

	public final void enableCellularBackup() {
		logger.debug("Enabling cellular backup and calling to start backup if there are pending items");

		// The connection setting is stored before startSync so that the sync it starts already
		// sees the Any connection type.
		SyncDeviceSetting.BackupConnectionType.setValue(this, SyncConnectionType.Any);
		SyncNotifier.startSync(this, true);

		// navigate user to the main application.
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity"));
	}

	public final void resetExploreCache() {
		// clear the explore cache and reset its last-modified date
		ExploreCacheManager.getInstance(this).clear();
		// The stored last-modified value is zeroed together with the cleared cache, and the
		// broadcast lets listening screens react to the reset.
		UISetting.LastModifiedDateExploreServer.setValue(this, 0L);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset"));
	}

	@WorkerThread
	public final void openOfferWebView(Uri uri) {
		String uriString = uri.toString();
		// Everything after the first "url=" is taken verbatim, undecoded, including later
		// parameters: for ...offerwebview?url=A&b=2 the target becomes "A&b=2".
		if (!uriString.contains("url=")) {
			return;
		}

		try {
			// The contains check above guarantees indexOf finds a match here, so the index points
			// just past "url=".
			final int index = uriString.indexOf("url=") + "url=".length();
			final String urlToLaunch = uriString.substring(index);

			final Intent webViewIntent = SpecialOfferResponse.getOfferLaunchIntent(urlToLaunch, this, null);

			// The job runs on a worker thread, so launching the app and then starting the offer
			// activity are posted to the main looper, in that order.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(() -> {
				AppLauncher.launchApp(this, getPackageName());
				startActivity(webViewIntent);
			});
		} catch (IOException ex) {
			logger.info("Failed to execute mixpanel command to launch web view", ex);
		}
	}

	public final void openHomeApp() {
		// The target package comes from a string resource, not from the command URI.
		AppLauncher.launchApp(this, getString(R.string.home_app_package_name));
	}
}
