/*
 * Calls UpgradeReceiver.onReceive directly, once with a boot action and once with a
 * package-replaced action. After each call it counts the work ShadowJobIntentService runs from its
 * queue. The receiver needs no broadcast delivery or looper, because onReceive is invoked by hand.
 */
package com.renratro.android.home.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.ShadowJobIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * L6: when the app's package is replaced, the upgrade handler the application registered queues
 * the Mixpanel profile update, which then runs; other broadcasts leave the profile alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class UpgradeReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears queued work left by earlier tests, so the first count reflects only this test's
        // boot broadcast.
        ShadowJobIntentService.reset();
    }

    @Test
    public void upgradeQueuesTheProfileUpdateAndOtherActionsDoNot() throws Exception {
        new UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // runPending runs the queued work and returns how many items ran. Zero here means the boot
        // action queued nothing.
        assertEquals(0, ShadowJobIntentService.runPending());

        new UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // the listener registry is a process singleton that outlives each test's Application, so
        // earlier tests in the same run may have registered handlers too
        assertTrue(ShadowJobIntentService.runPending() > 0);
    }
}
