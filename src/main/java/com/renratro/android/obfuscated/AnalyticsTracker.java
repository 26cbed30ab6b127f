/*
 * Builds string-to-string parameter maps for analytics events and hands each one, with an event
 * name, to EventLogger.logEvent. logApiCall fills the ApiEvent keys and routes through
 * logApiResponse, while logProvisioned logs a SuccessLogin event and then calls dispatchEvents.
 * dispatchEvents enqueues work for EventDispatcherService through JobIntentService, with the
 * add-to-database extra set to false.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.renratro.android.home.common.event.EventDispatcherService;
import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker
{
	/**
	 * The event's toString() becomes the event name, and the map is passed on as given.
	 */
	public static void logEvent(@NonNull Context context, @NonNull final AnalyticEvent event, @NonNull final Map<String, String> trackingParams)
	{
		EventLogger.logEvent(context, event.toString(), trackingParams);
	}

	/**
	 * Makes the same call as logEvent; both forward identical arguments to EventLogger.logEvent.
	 */
	public static void logTrackedEvent(@NonNull Context context, @NonNull final AnalyticEvent event, @NonNull final Map<String, String> trackingParams)
	{
		EventLogger.logEvent(context, event.toString(), trackingParams);
	}

	/**
	 * With a null error the map stays empty, but an "Error" event is still logged. Otherwise the
	 * map carries the simple class name, such as "IOException", and the full stack trace text.
	 */
	public static void logError(@NonNull Context context, @Nullable Throwable error)
	{
		Map<String, String> trackingParams = new HashMap<>(2);
		if (error != null)
		{
			trackingParams.put("errorType", error.getClass().getSimpleName());
			trackingParams.put("message", ThrowableUtils.getStackTrace(error));
		}

		EventLogger.logEvent(context, "Error", trackingParams);
	}

	public static void logApiResponse(@NonNull Context context, @NonNull Map<String, String> trackingParams)
	{
		EventLogger.logEvent(context, AnalyticEvent.ApiResponse.toString(), trackingParams);
	}

	/**
	 * Example: an upload taking 350 ms that returns 200 "OK" gives apiName UploadService,
	 * apiCategory Backup, responseTime "350", httpStatusCode "200" and httpStatusMessage "OK".
	 */
	public static void logApiCall(@NonNull Context context, boolean isUpload, long elapsedTimeMs, int statusCode, String statusMessage)
	{
		// Track upload or download
		Map<String, String> trackingParams = new HashMap<>(5);
		trackingParams.put(ApiEvent.Keys.apiName.toString(), (isUpload ? ApiEvent.ApiNameValues.UploadService : ApiEvent.ApiNameValues.DownloadService).toString());
		trackingParams.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Backup.toString());
		trackingParams.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(elapsedTimeMs));
		trackingParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(statusCode));
		trackingParams.put(ApiEvent.Keys.httpStatusMessage.toString(), statusMessage);
		AnalyticsTracker.logApiResponse(context, trackingParams);
	}

	/**
	 * Logs the sign-in that completes provisioning through the unified account, then sends the
	 * stored events, so those logged before sign-in go out with the new account's ids.
	 */
	public static void logProvisioned(@NonNull Context context)
	{
		// NewUser ("New" or "Return") is set by provisioning before this is called; the
		// provision type is set only by the older sign-in flows, and left out when absent.
		Map<String, String> trackingParams = new HashMap<>(2);
		String newUser = DeviceSetting.NewUser.getValue(context);
		if (newUser != null)
		{
			trackingParams.put("newUser", newUser);
		}
		String accountType = DeviceSetting.ProvisionType.getValue(context);
		if (accountType != null)
		{
			trackingParams.put(ApiEvent.Keys.accountType.toString(), accountType);
		}

		EventLogger.logEvent(context, AnalyticEvent.SuccessLogin.toString(), trackingParams);
		// Runs after the SuccessLogin event has been handed to EventLogger, so that event is
		// already logged when dispatch is enqueued.
		dispatchEvents(context);
	}

	public static void dispatchEvents(@NonNull Context context)
	{
		Intent eventIntent = new Intent(context, EventDispatcherService.class);
		// The extra's key names adding an event to the database, and it is set to false here;
		// EventDispatcherService decides what the flag means.
		eventIntent.putExtra("com.renratro.android.home.intent.local.extra.AddEventToDatabase", false);
		// JobIntentService ties the id 1001 to this service, so every enqueueWork call for
		// EventDispatcherService must use the same id.
		JobIntentService.enqueueWork(context, EventDispatcherService.class, 1001, eventIntent);
	}
}
