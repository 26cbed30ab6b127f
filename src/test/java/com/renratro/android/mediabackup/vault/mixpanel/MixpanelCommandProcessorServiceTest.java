/*
 * Checks the remote command processor. A command URL queued with its notification runs on the
 * shadowed job service, changes a setting, and broadcasts a local action that the receiver
 * registered in setUp records. runPending runs the queued work and idleMainLooper then delivers
 * the broadcasts, so both must be called, in that order, before the asserts. The second test also
 * shows that work enqueued without the notification leaves the setting alone.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * L2: a remote command sent with a push is queued to the command processor, which runs the command
 * its URI host names: whatever the case of the host, and only when the notification came with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class MixpanelCommandProcessorServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects each received action in arrival order; it is filled only once the main looper is
     * idled.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears work left pending by earlier tests, so runPending runs only this test's commands.
        ShadowJobIntentService.reset();
        IntentFilter filter = new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity");
        filter.addAction("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset");
        // Registered with the local broadcast manager, so only local broadcasts of the two
        // filtered actions reach the list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @Test
    public void enableCellularBackupCommandAllowsBackupOnAnyNetwork() throws Exception {
        // Starts from Wifi so that a value of Any can only come from the command.
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Wifi);
        MixpanelNotification notification = new MixpanelNotification();
        notification.campaignName = "cellular";

        // The host names the command, and the query string does not stop it from running.
        MixpanelCommandProcessorService.enqueueCommandUrl(notification, "memories://enableCellularBackup?type=push", context);
        ShadowJobIntentService.runPending();
        // Local broadcasts are delivered on the main looper, so the list stays empty until the
        // looper is idled.
        ShadowLooper.idleMainLooper();

        assertEquals(SyncConnectionType.Any, SyncDeviceSetting.BackupConnectionType.getValue(context));
        assertEquals("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity", broadcasts.get(0));
    }

    @Test
    public void commandWithoutItsNotificationIsDropped() throws Exception {
        // A non-zero starting value, so a reset to 0 is visible.
        UISetting.LastModifiedDateExploreServer.setValue(context, 1234L);
        Intent bare = new Intent(context, MixpanelCommandProcessorService.class).setData(Uri.parse("memories://resetexplorecache"));
        // Enqueues a reset URL straight to the service with no notification attached; the
        // assertion that follows requires the value to be left alone.
        androidx.core.app.JobIntentService.enqueueWork(context, MixpanelCommandProcessorService.class, 1, bare);
        ShadowJobIntentService.runPending();
        // The value must still be non-zero; the casts unbox the stored Long for a primitive
        // comparison.
        assertNotEquals(0L, (long) (Long) UISetting.LastModifiedDateExploreServer.getValue(context));

        // A mixed-case host with an empty notification. This time the reset must run, which shows
        // the host match ignores case.
        MixpanelCommandProcessorService.enqueueCommandUrl(new MixpanelNotification(), "memories://ResetExploreCache", context);
        ShadowJobIntentService.runPending();
        ShadowLooper.idleMainLooper();

        assertEquals(0L, (long) (Long) UISetting.LastModifiedDateExploreServer.getValue(context));
        // The reset broadcast being first in the list shows the bare command sent nothing.
        assertEquals("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset", broadcasts.get(0));
    }
}
