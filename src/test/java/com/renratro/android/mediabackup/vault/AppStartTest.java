/*
 * Checks where the app lands when it starts from its launcher. Each test starts the backend server
 * on its default port and stops it afterwards, then asserts which activity class AppStart.launch
 * returns. With no stored settings the app lands on WelcomeActivity. Once an account id and the
 * set-up flag are stored, it lands on MainActivity.
 */
package com.renratro.android.mediabackup.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.WelcomeActivity;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A1: the app starts from its launcher and routes a fresh install to the welcome screen, a set-up account to the
 * main screen with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void freshInstallReachesTheWelcomeScreen() throws Exception {
        // Application here is the app's own class in this package, not android.app.Application, so
        // the assertion proves Robolectric built the manifest's application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);

        assertEquals(WelcomeActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void setUpAccountReachesTheMainScreenWithItsTabs() throws Exception {
        // Both settings are written before launch so that the start-up routing reads them.
        DeviceSetting.AccountId.setValue(RuntimeEnvironment.getApplication(), "100000000001");
        DeviceSetting.SetupCompleted.setValue(RuntimeEnvironment.getApplication(), true);

        Activity activity = AppStart.launch();

        assertEquals(MainActivity.class, activity.getClass());
        TabLayout tabs = activity.findViewById(R.id.activity_main_tab_layout);
        // The first tab's label is read through the activity's own resources, so the comparison
        // matches whatever string the resource resolves to.
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.main_tab_gallery), tabs.getTabAt(0).getText().toString());
    }
}
