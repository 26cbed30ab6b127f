/*
 * Robolectric tests of analytics logging and dispatch against a stub backend. Logging only stores
 * an event; dispatchEvents queues job work that ShadowJobIntentService.runPending runs, and only
 * then do events reach the server's analyticsBatches. Setup starts the server and sets a device
 * id; one test stops and restarts the server to show that stored events wait for it. sentEvents
 * flattens the batches the server took and is also used by other tests; find picks one event by
 * type.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * L4: an event logged through AnalyticsTracker is stored by the event dispatcher and reaches the
 * reporting API when the events are dispatched; events stay stored while the server cannot be
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class AnalyticsTrackerTest {

    /**
     * The application context, shared by every logging and dispatch call here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Drops job work queued by an earlier test before this one starts.
        ShadowJobIntentService.reset();
        // Started here and stopped in stopServer; the second test also stops and restarts it on
        // the same port.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // a new process holds no token of an earlier server
        ApiRequestClient.preSignUpAuthToken = null;
        // Events are logged only while a device id is set, as the second test shows by clearing
        // it.
        DeviceSetting.DeviceUniqueId.setValue(context, "device-1_android");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void loggedEventIsStoredThenSentOnDispatch() throws Exception {
        // The params are merged into the event, which is why socialNetwork can be read back from
        // the sent event.
        Map<String, String> params = new HashMap<>();
        params.put("socialNetwork", "Google");
        AnalyticsTracker.logEvent(context, AnalyticEvent.SocialAccountSuccess, params);
        ShadowJobIntentService.runPending();
        // Even after the queued work has run, logging alone sends nothing.
        assertEquals(0, BackendServer.instance.cloud.analyticsBatches.size());

        AnalyticsTracker.dispatchEvents(context);
        ShadowJobIntentService.runPending();

        // Throws AssertionError if the server never received the event.
        JsonObject event = find(sentEvents(), "SocialAccountSuccess");
        assertEquals("Google", event.get("socialNetwork").getAsString());
        // The sent event also carries a reportingAnalyticsVersion field that the test's params did
        // not supply.
        assertTrue(event.has("reportingAnalyticsVersion"));
        // the backlog is empty once the server has taken it
        assertEquals(0, EventStore.getInstance(context).query(null, null, "EventTime", "30").size());
    }

    @Test
    public void eventsWaitWhileTheServerIsDownAndAreDroppedWithoutDeviceId() throws Exception {
        AnalyticsTracker.logEvent(context, AnalyticEvent.SuccessBackup, new HashMap<>());
        BackendServer.stop();
        // Dispatch fails with the server down; SuccessBackup must stay stored, since it is found
        // among the events sent later.
        AnalyticsTracker.dispatchEvents(context);
        ShadowJobIntentService.runPending();

        // The id is restored before the next dispatch, so FailBackup's absence shows it was
        // dropped when logged, not held back when dispatched.
        DeviceSetting.DeviceUniqueId.setValue(context, null);
        AnalyticsTracker.logEvent(context, AnalyticEvent.FailBackup, new HashMap<>());
        DeviceSetting.DeviceUniqueId.setValue(context, "device-1_android");

        BackendServer.start(BackendServer.DEFAULT_PORT);
        AnalyticsTracker.dispatchEvents(context);
        ShadowJobIntentService.runPending();

        List<JsonObject> sent = sentEvents();
        // Used only as an assertion; the returned event is not needed.
        find(sent, "SuccessBackup");
        for (JsonObject event : sent) {
            assertTrue(!"FailBackup".equals(event.get("eventType").getAsString()));
        }
    }

    /** The events the reporting API has taken so far. */
    public static List<JsonObject> sentEvents() {
        // Each batch holds its events under "events"; the result keeps batch order, so batches of
        // 2 and 1 events give a list of 3.
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject batch : BackendServer.instance.cloud.analyticsBatches) {
            JsonArray array = batch.getAsJsonArray("events");
            for (JsonElement element : array) {
                events.add(element.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Returns the first event of the given type or fails with the whole list in the message.
     */
    private static JsonObject find(List<JsonObject> events, String type) {
        for (JsonObject event : events) {
            if (type.equals(event.get("eventType").getAsString())) {
                return event;
            }
        }
        throw new AssertionError("No " + type + " event among " + events);
    }
}
