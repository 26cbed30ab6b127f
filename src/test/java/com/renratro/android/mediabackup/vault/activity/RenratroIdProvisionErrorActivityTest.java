/*
 * Checks the provisioning error screen's Contact support button. An email address is stored and an
 * error is logged, the button is clicked, and the chooser it starts is unwrapped to the send
 * intent. That intent must address the support address, mention the account and the app version in
 * its text, and attach the cached support/logs.zip, whose entries are read back to find app.log.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * K3: Contact support writes a message to the support address, naming the app's version and the account, with the
 * app's logs attached as a zip, and offers it to the email apps.
 */
@RunWith(RobolectricTestRunner.class)
public class RenratroIdProvisionErrorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // File provider roots are reset before each test, ahead of the screen building the
        // attachment's URI.
        CloudAccount.forgetFileProviderRoots();
    }

    @Test
    public void contactSupportSendsTheAccountAndTheLogs() throws Exception {
        DeviceSetting.EmailAddress.setValue(context, "ann@example.com");
        // One error is logged through the app's logger before the screen opens, so there is log
        // output to zip.
        LoggerFactory.getLogger(RenratroIdProvisionErrorActivityTest.class).error("Provisioning failed");
        RenratroIdProvisionErrorActivity activity = Robolectric.buildActivity(RenratroIdProvisionErrorActivity.class,
                new Intent(context, RenratroIdProvisionErrorActivity.class)).setup().get();

        activity.findViewById(R.id.contact_support).performClick();
        // The wait holds until some activity has been started after the click, since the chooser
        // does not appear at once.
        CloudAccount.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real message in its EXTRA_INTENT.
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals(context.getString(R.string.support_email_address), message.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("Account: ann@example.com"));
        // the app's version, as the manifest gives it
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("App: " + context.getString(R.string.app_name) + " 1.0 (1)"));
        Uri attached = message.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment's path names the zip under the cache directory, which is opened directly
        // below.
        assertEquals("/cache/support/logs.zip", attached.getPath());
        List<String> logs = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(context.getCacheDir(), "support/logs.zip")))) {
            // Every entry name is collected, and app.log must be one of them.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                logs.add(entry.getName());
            }
        }
        assertTrue(logs.contains("app.log"));
    }
}
