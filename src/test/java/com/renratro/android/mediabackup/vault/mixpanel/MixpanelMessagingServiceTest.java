/*
 * Drives the push service with built remote messages against a test backend the device is signed
 * in to. The first test follows one push through storage, the tray, the tap and dismissal
 * receivers, and analytics dispatch, and checks that all four lifecycle reports reach the server.
 * The second test shows that a push marked to wait for sign-in is not shown while setup is
 * incomplete, and that a push with display turned off still runs its command URL. Queued work runs
 * only when runPending is called, so each step is followed by that call before anything is
 * checked.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AnalyticsTracker;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * L1: a Mixpanel push is kept and shown in the tray with a badge; tapping it opens what it points
 * at and clears the badge and the tray entry, and each step, up to the user clearing it, is
 * reported. A push that waits for sign-in is dropped before it, and one not meant for the tray
 * runs its command at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class MixpanelMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Drops work queued by an earlier test.
        ShadowJobIntentService.reset();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Signs in against the server started on the line before, which must already be up.
        CloudAccount.signIn(context);
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void pushIsShownOpenedAndCleared() throws Exception {
        // The URL comes from the app's own string resources, so the test follows whichever command
        // that string names.
        String url = context.getString(R.string.cta_command_launch_camera);
        RemoteMessage push = new RemoteMessage.Builder("app@fcm")
                .addData("campaignName", "camera-week")
                .addData("title", "Try the camera")
                .addData("mp_message", "Photos you take here are backed up")
                .addData("url", url)
                .addData("displaySource", "OpenScreen")
                .build();
        // Built through Robolectric so the service has been created before onMessageReceived is
        // called on it directly.
        Robolectric.buildService(MixpanelMessagingService.class).create().get().onMessageReceived(push);
        // Showing the notification happens in queued work, so the tray stays empty until this
        // runs.
        ShadowJobIntentService.runPending();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ShadowNotificationManager tray = Shadows.shadowOf(manager);
        assertEquals(1, tray.size());
        Notification shown = tray.getAllNotifications().get(0);
        assertEquals("Try the camera", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Photos you take here are backed up", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The push is stored under a hash. The last-id setting gives that key, and the cache must
        // return the pushed URL under it.
        String hash = MixpanelNotificationSetting.LastNotificationId.getValue(context);
        assertEquals(url, new NotificationCache(context).getNotification(hash).url);
        // The unseen flag must be set after display and cleared again by the tap.
        assertTrue((Boolean) MixpanelNotificationSetting.HasUnseenNotification.getValue(context));

        // the tap and the dismissal come to the receivers through the notification's intents
        new MixpanelNotificationClickedReceiver().onReceive(context, Shadows.shadowOf(shown.contentIntent).getSavedIntent());
        // The view is started through the application context, so the started activity is read
        // from the application's shadow.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());
        assertFalse((Boolean) MixpanelNotificationSetting.HasUnseenNotification.getValue(context));
        // The tap also removes the tray entry.
        assertEquals(0, tray.size());
        new MixpanelNotificationDeletedReceiver().onReceive(context, Shadows.shadowOf(shown.deleteIntent).getSavedIntent());

        // Runs the reporting work the receivers queued, then dispatches and runs the resulting
        // upload work.
        ShadowJobIntentService.runPending();
        AnalyticsTracker.dispatchEvents(context);
        ShadowJobIntentService.runPending();
        List<String> reported = new ArrayList<>();
        // Each analytics batch holds an events array; only events that have a notification field
        // and belong to this campaign are kept.
        for (JsonObject batch : BackendServer.instance.cloud.analyticsBatches) {
            for (JsonElement element : batch.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                if (event.has("notification") && "camera-week".equals(event.get("campaignName").getAsString())) {
                    reported.add(event.get("notification").getAsString());
                }
            }
        }
        // Sorted so the check does not depend on the order in which the reports were queued;
        // sorting yields Cleared, Displayed, Opened, Received.
        Collections.sort(reported);
        assertEquals(Arrays.asList("Cleared", "Displayed", "Opened", "Received"), reported);
    }

    @Test
    public void pushWaitingForSignInIsDroppedAndAHiddenOneRunsItsCommand() throws Exception {
        MixpanelMessagingService service = Robolectric.buildService(MixpanelMessagingService.class).create().get();
        // Setup is marked incomplete while this push asks for the sign-in check.
        DeviceSetting.SetupCompleted.setValue(context, false);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("campaignName", "welcome-back")
                .addData("mp_message", "Your photos are waiting")
                .addData("url", context.getString(R.string.cta_command_launch_camera))
                .addData("displaySource", "OpenScreen")
                .addData("checkLoginCompleted", "true")
                .build());
        ShadowJobIntentService.runPending();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An empty tray shows the push was dropped.
        assertEquals(0, Shadows.shadowOf(manager).size());

        DeviceSetting.SetupCompleted.setValue(context, true);
        // 1234 so that a reset to 0 can be told apart from the starting value.
        UISetting.LastModifiedDateExploreServer.setValue(context, 1234L);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("campaignName", "explore-refresh")
                .addData("url", "memories://ResetExploreCache")
                .addData("displayNotification", "false")
                .build());
        ShadowJobIntentService.runPending();

        // The tray is still empty because display was off, yet the command ran, as the reset value
        // shows.
        assertEquals(0, Shadows.shadowOf(manager).size());
        assertEquals(0L, (long) (Long) UISetting.LastModifiedDateExploreServer.getValue(context));
    }
}
