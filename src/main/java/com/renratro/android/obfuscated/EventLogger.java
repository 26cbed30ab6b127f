/*
 * Adds an event's type, current time in milliseconds and a background-activity flag to its
 * property map, then queues the map for EventDispatcherService through JobIntentService, asking
 * for it to be stored in the database. Events are dropped while no device unique id is stored.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renratro.android.home.common.event.EventDispatcherService;
import com.renratro.android.home.settings.device.DeviceSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLogger {
    /**
     * Types listed here are always logged with backgroundActivity "false"; while null, every event
     * reads the flag from the device setting.
     */
    public static List<String> nonBackgroundEventTypes;

    public static void setNonBackgroundEventTypes(List<String> nonBackgroundEventTypes) {
        EventLogger.nonBackgroundEventTypes = nonBackgroundEventTypes;
    }

    public static synchronized void logEvent(
            @NonNull Context context, @NonNull String eventType, @NonNull Map<String, String> eventProperties) {
        Map<String, String> eventProps = eventProperties;

        if (DeviceSetting.DeviceUniqueId.getValue(context) == null) {
            return; /* no device id yet */
        }

        // Writes into the caller's map, so it must be a mutable HashMap, because the intent extra
        // below casts it to one.
        eventProps.put("eventType", eventType);
        eventProps.put("eventTime", String.valueOf(System.currentTimeMillis()));

        if ((nonBackgroundEventTypes != null) && (nonBackgroundEventTypes.contains(eventType))) {
            eventProps.put("backgroundActivity", "false");
        } else {
            eventProps.put(
                    "backgroundActivity",
                    ((Boolean) DeviceSetting.IsApplicationInBackground.getValue(context)).toString());
        }

        Intent eventIntent = new Intent(context, EventDispatcherService.class);
        eventIntent.putExtra("com.renratro.android.home.intent.local.extra.EventProperties", (HashMap) eventProps);

        // Set 'true' to add the event to the db
        eventIntent.putExtra("com.renratro.android.home.intent.local.extra.AddEventToDatabase", true);
        // Job id 1001 identifies this work for the service.
        JobIntentService.enqueueWork(context, EventDispatcherService.class, 1001, eventIntent);
    }
}
