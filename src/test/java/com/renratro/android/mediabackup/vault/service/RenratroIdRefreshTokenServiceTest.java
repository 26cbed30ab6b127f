/*
 * Checks the periodic ID token refresh. Scheduling registers job 10111 with the requested
 * interval, and one run of the job trades a refresh token issued by the sign-in service on the
 * backend for an access token. SignInSupport.startProcess starts the backend before the test, and
 * the backend is stopped after it. The test seeds an identity and a thirty-day refresh token,
 * stores the token in DeviceSetting, calls onStartJob directly and waits until the shadow reports
 * the job finished. It then reads back the stored access token, its expiry and the refresh token,
 * which must be unchanged.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

/**
 * B7: the weekly job 10111 trades the stored ID refresh token for a new access token at the ID service, stores it
 * with its expiry and finishes without asking to be rescheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class RenratroIdRefreshTokenServiceTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void theWeeklyJobRefreshesTheAccessToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RenratroIdRefreshTokenService.schedulePeriodicRefresh(context, TimeUnit.DAYS.toMillis(7));
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(10111);
        // The interval must be the one passed in: seven days, or 604800000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(7), job.getIntervalMillis());

        SignInService.Identity identity = new SignInService.Identity(BackendServer.instance.nextId());
        identity.email = "ned@example.com";
        // The identity is registered with the sign-in service so the refresh token issued next
        // names a known subject, and the access token's subject is later compared with this id.
        BackendServer.instance.signIn.identities.put(identity.id, identity);
        String refreshToken = BackendServer.instance.issueToken(SignInService.TOKEN_ID_REFRESH, identity.id,
                TimeUnit.DAYS.toMillis(30));
        // The token is stored where the job reads it; the last assertions check that the job left
        // this value as it was.
        DeviceSetting.RenratroIdRefreshToken.setValue(context, refreshToken);

        RenratroIdRefreshTokenService service = Robolectric.buildService(RenratroIdRefreshTokenService.class).create().get();
        // the scheduler's parameters are only handed back to jobFinished
        assertTrue(service.onStartJob(null));
        // Polls the shadow's finished flag, which is set once the service calls jobFinished.
        SignInSupport.waitFor(() -> Shadows.shadowOf(service).getIsJobFinished());

        String accessToken = DeviceSetting.RenratroIdAccessToken.getValue(context);
        // The new token is looked up as an access token, and its subject must be the seeded
        // identity.
        assertEquals(identity.id, BackendServer.instance.token(accessToken, SignInService.TOKEN_ID_ACCESS).subject);
        // The stored expiry must lie after the clock at assertion time.
        assertTrue((Long) DeviceSetting.RenratroIdAccessTokenExpiration.getValue(context) > System.currentTimeMillis());
        assertEquals(refreshToken, DeviceSetting.RenratroIdRefreshToken.getValue(context));
        // The reschedule flag passed to jobFinished is false, so a successful run does not ask the
        // scheduler to retry.
        assertTrue(!Shadows.shadowOf(service).getIsRescheduleNeeded());
    }
}
