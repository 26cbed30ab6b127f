/*
 * Uses one set-up account with three photos waiting and sends two broadcasts in turn, battery then
 * network. After each broadcast it drains the main looper and looks up two job ids in the
 * JobScheduler. The ids are derived the same way the scheduler's are, so the checks depend on
 * matching that derivation. The backend server runs for the length of each test.
 */
package com.renratro.android.home.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.mediabackup.vault.service.SyncJobService;
import com.renratro.android.obfuscated.SyncNotifier;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * C6: the receivers the app registers at start hand network and battery changes to ConnectivityChangeHandler: a
 * battery change schedules nothing, a network change with photos waiting starts a backup and keeps the sync jobs
 * scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void networkChangeWithPendingPhotosStartsTheSync() throws Exception {
        Application app = SyncFixture.setUpAccount();
        // Three photos waiting is the condition under which a network change must start a backup,
        // which the trigger job checked below stands for.
        SyncSetting.NumberPendingPhotos.setValue(app, 3);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Each id is the hash code of a prefix and a class name. For example, "trigger:" plus
        // SyncNotifier's class name gives the trigger job's id, and the same text always yields
        // the same int.
        int trigger = String.format("trigger:%s", SyncNotifier.class.getName()).hashCode();
        int mediaChange = String.format("mediaChangeTrigger:%s",
                com.renratro.android.home.sync.service.SyncJobService.class.getName()).hashCode();

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Registered receivers get a broadcast only when the main looper runs, which is why every
        // send is followed by an idle.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Checked before any network change, so these nulls show that the battery broadcast alone
        // schedules neither job.
        assertNull(scheduler.getPendingJob(trigger));
        assertNull(scheduler.getPendingJob(mediaChange));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        JobInfo sync = scheduler.getPendingJob(trigger);
        assertEquals(SyncJobService.class.getName(), sync.getService().getClassName());
        // The Source extra records why the sync was started, and both its key and the value
        // "TriggerSync" must match exactly.
        assertEquals("TriggerSync", sync.getExtras().getString("com.renratro.android.home.intent.sync.extra.Source"));
        assertEquals(SyncJobService.class.getName(), scheduler.getPendingJob(mediaChange).getService().getClassName());
    }
}
