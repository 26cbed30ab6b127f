/*
 * Sets the server's retry wait, takes the alarm that was queued for it and fires that alarm by
 * hand. It then checks three things against the job scheduler, the stored preferences and the
 * alarm queue: the periodic job comes back, the retry key is gone and no alarm is left. The
 * backend server is started before each test and stopped after it.
 */
package com.renratro.android.home.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.mediabackup.vault.service.SyncJobService;
import com.renratro.android.obfuscated.ServerAvailability;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * C6: when the server has asked the app to stay away, its alarm goes off at the time given and the alarm handler
 * (ServerRetryAlarmHandler) forgets the wait and schedules the sync jobs again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void serverRetryAlarmSchedulesTheSyncAgain() throws Exception {
        Application app = SyncFixture.setUpAccount();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job id is the hash code of "periodic:" followed by the home sync service's class
        // name. The lookup finds the job only if the app derives its id the same way. The job that
        // runs is the vault SyncJobService, as asserted below.
        int periodic = String.format("periodic:%s",
                com.renratro.android.home.sync.service.SyncJobService.class.getName()).hashCode();
        // The retry time is one minute ahead (now + 60000 ms). Marking the server unavailable is
        // what must queue the alarm read next, and while the wait stands the periodic job must be
        // absent.
        ServerAvailability.markUnavailable(app, System.currentTimeMillis() + 60000L);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNull(scheduler.getPendingJob(periodic));

        // Sending the alarm's PendingIntent plays the alarm going off. Its broadcast is handled
        // only once the main looper is idled on the next line.
        alarm.operation.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SyncJobService.class.getName(), scheduler.getPendingJob(periodic).getService().getClassName());
        // The retry key must be removed outright, not just overwritten. The alarm queue must also
        // be empty, so handling the alarm sets no new one.
        assertFalse(ServerAvailability.getPreferences(app).contains(ServerAvailability.RETRY_TIME_KEY));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
