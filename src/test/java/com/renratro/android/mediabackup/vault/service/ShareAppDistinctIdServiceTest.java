/*
 * Checks that the application starts ShareAppDistinctIdService when the process starts. The
 * service then stores the distinct id the backend hands out, suffixed with the package name, as
 * the device unique id, along with the campaign value. run calls onHandleIntent on the test
 * thread. The test then starts the backend again and runs the same intent a second time, to show
 * that the stored id is kept and the server still holds only one distinct id.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * B14: the app, started without a unique id, starts the service, which asks the server for the device's distinct id
 * and keeps it as the unique id, with the campaign values; a later run keeps the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppDistinctIdServiceTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the service's work as the IntentService's worker thread does for a started intent. */
    private static ShareAppDistinctIdService run(Intent intent) {
        // Built with the intent so the service sees it as started; onHandleIntent is then called
        // directly, so the work runs synchronously on the test thread.
        ShareAppDistinctIdService service = Robolectric.buildService(ShareAppDistinctIdService.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    @Test
    public void storesTheServersDistinctIdOnce() throws Exception {
        // Set before the service runs, so the campaign values it fetches include this one.
        BackendServer.instance.cloud.campaign.put("utm_campaign", "spring-referral");
        // the Application, created as the process started, asked for the service
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ShareAppDistinctIdService.class.getName(), started.getComponent().getClassName());
        ShareAppDistinctIdService service = run(started);

        // The backend holds exactly one distinct id at this point, so the first value is the one
        // handed out.
        String distinctId = BackendServer.instance.cloud.distinctIds.values().iterator().next();
        // For example, distinct id abc and package p give the unique id abc_p.
        String uniqueId = distinctId + "_" + service.getPackageName();
        assertEquals(uniqueId, DeviceSetting.DeviceUniqueId.getValue(service));
        assertEquals("spring-referral", DeviceSetting.UtmCampaign.getValue(service));

        // Started again so the second run has a server to reach.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        run(started);
        // One distinct id shows that the second run added none, and the stored unique id is
        // unchanged.
        assertEquals(1, BackendServer.instance.cloud.distinctIds.size());
        assertEquals(uniqueId, DeviceSetting.DeviceUniqueId.getValue(service));
    }
}
