/*
 * Sends analytics events to the server through ApiRequestClient.reportAnalytics. sendStoredEvents
 * drains the EventStore backlog in batches, sendEvent posts one event directly, and
 * addCommonParams fills the device and app fields that events share. Both senders return without
 * doing anything when there is no connection.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.event.models.EventsModel;
import com.renratro.android.home.common.event.models.EventsModelHelper;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportingEvents
{
	public static final Logger logger = LoggerFactory.getLogger(ReportingEvents.class);

	public static void sendStoredEvents(@NonNull Context context)
	{
		if (!ConnectivityUtils.isConnected(context))
			return;

		// The same count of 30 is passed to every query below, so each round sends one batch of
		// what the store returns for it.
		String maxEventsString = Integer.toString(30);

		EventStore eventStore = EventStore.getInstance(context);
		List<HashMap<String, String>> events = eventStore.query(null, null, "EventTime", maxEventsString);
		while (events.size() > 0)
		{
			EventsModel eventsModel = EventsModelHelper.getEventModelInstance(context);
			eventsModel.events = events;

			ApiRequestClient client = new ApiRequestClient(context);
			try
			{
				// Only a successful report removes that batch and fetches the next one. A false
				// result or an IOException stops the loop and leaves the remaining events stored
				// for a later call.
				if (client.reportAnalytics(eventsModel))
				{
					eventStore = EventStore.getInstance(context);
					eventStore.remove(eventsModel.events);
					eventStore = EventStore.getInstance(context);
					events = eventStore.query(null, null, "EventTime", maxEventsString);
				}
				else
				{
					break;
				}
			}
			catch (IOException e)
			{
				logger.error("Error sending reporting Events", e);
				break;
			}
		}
	}

	/**
	 * Sends event without using event backlog
	 */
	public static void sendEvent(@NonNull Context context, @NonNull HashMap<String, String> eventParams)
	{
		if (!ConnectivityUtils.isConnected(context))
			return;

		EventsModel eventsModel = EventsModelHelper.getEventModelInstance(context);

		// add eventParams to list of events to be sent
		List<HashMap<String, String>> events = new ArrayList<>(1);
		events.add(eventParams);
		eventsModel.events = events;

		ApiRequestClient client = new ApiRequestClient(context);
		try
		{
			// The result is ignored and failures are only logged, so an event that fails here is
			// not kept anywhere.
			client.reportAnalytics(eventsModel);
		}
		catch (IOException e)
		{
			logger.info("error sending non batched event", e);
		}
	}

	public static void addCommonParams(@NonNull Context context, @NonNull HashMap<String, String> params)
	{
		params.put("reportingAnalyticsVersion", context.getString(StringResources.reporting_analytics_version));
		// sim is "NotExist" when DeviceIds reports no SIM, otherwise "Exist".
		params.put("sim", DeviceIds.isSimAbsent(context) ? "NotExist" : "Exist");
		params.put("simCarrier", DeviceIds.getOperatorName(context));
		params.put("osVersion", Build.VERSION.RELEASE);
		params.put("subscriptionType", DeviceSetting.PlanName.getValue(context));
		params.put("wifi", String.valueOf(ConnectivityUtils.isWifiConnected(context)));

		try
		{
			// If reading package info fails for any reason, the error is logged and the two
			// version fields are left out, while the fields set above remain.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			params.put("appVersion", packageInfo.versionName);
			params.put("appVersionCode", String.valueOf(packageInfo.versionCode));
		}
		catch (Exception e)
		{
			logger.error("Error retrieving application info for event" + e);
		}
	}
}
