/*
 * A JobIntentService with two kinds of work, chosen by the boolean extra
 * EXTRA_ADD_EVENT_TO_DATABASE. When it is true, the property map in EXTRA_EVENT_PROPERTIES gets
 * the common parameters added and is appended to the EventStore. Otherwise the stored backlog is
 * sent through ReportingEvents.sendStoredEvents. Both paths use the service itself as the context.
 */
package com.renratro.android.home.common.event;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.EventStore;
import com.renratro.android.obfuscated.ReportingEvents;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Moves analytics events off the caller's thread (job 1001). EventLogger hands it each new event
 * to be stored in the backlog; AnalyticsTracker.dispatchEvents asks it to send the backlog to the
 * reporting API. The work items run one at a time, so an event stored before a dispatch request
 * goes out with it.
 */
public class EventDispatcherService extends JobIntentService {

    public static final Logger logger = LoggerFactory.getLogger(EventDispatcherService.class);

    /**
     * Senders must use these exact key strings; a mismatch on either side makes the extra read as
     * missing.
     */
    public static final String EXTRA_EVENT_PROPERTIES = "com.renratro.android.home.intent.local.extra.EventProperties";
    public static final String EXTRA_ADD_EVENT_TO_DATABASE = "com.renratro.android.home.intent.local.extra.AddEventToDatabase";

    /**
     * Storing does not send: a failed send is itself logged as an event, so sending after every
     * stored event would keep a failing server busy with reports of its own failures. Events go
     * out when a dispatch is asked for, in batches, and stay stored until the server takes them.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A missing flag reads as false, so any intent without it is treated as a dispatch
        // request.
        if (intent.getBooleanExtra(EXTRA_ADD_EVENT_TO_DATABASE, false)) {
            addEvent(intent);
        } else {
            logger.debug("Dispatching stored reporting events");
            ReportingEvents.sendStoredEvents(this);
        }
    }

    /**
     * The event gets the common parameters (app version, connection, carrier...) as they are
     * when it is stored, which is close to when it happened.
     */
    @SuppressWarnings("unchecked")
    public final void addEvent(@NonNull Intent intent) {
        Serializable properties = intent.getSerializableExtra(EXTRA_EVENT_PROPERTIES);
        // instanceof is false for a null extra. A missing extra, or a map of another class, ends
        // here instead of failing at the cast.
        if (!(properties instanceof HashMap)) {
            logger.warn("Event without properties ignored");
            return;
        }

        // Unchecked: only the map's class is tested, not that its keys and values are strings.
        HashMap<String, String> event = (HashMap<String, String>) properties;
        // The common parameters go into the same map that is stored on the next line, so they are
        // saved as part of the event.
        ReportingEvents.addCommonParams(this, event);
        EventStore.getInstance(this).add(event);
    }
}
