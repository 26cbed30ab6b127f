/*
 * Covers the document-backup campaign dialog in two tests. The first turns the remote flag on,
 * launches the main screen twice and sees one dialog. It then feeds a campaign push click through
 * MixpanelNotificationClickedReceiver, follows the started intent to the app's activity, and sees
 * a second dialog marked fromPush. The second test shows the dialog over a plain activity and
 * checks what its add button does: the remove-card local broadcast, the stored flags, and the
 * landing-page URL with the account, device id and source as query parameters.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotificationClickedReceiver;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * K5: while the campaign is on, the main screen offers the document-backup campaign dialog once, and again when the
 * campaign's push is opened; adding documents
 * removes the campaign card and opens the landing page with the account and where the user came
 * from.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentBackupDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenOffersTheCampaignOnceAndAgainFromItsPush() throws Exception {
        // The server is started inside this test because the second test runs without it; the
        // finally block stops it.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
        // the campaign is turned on remotely
        CloudAccount.tweak(FeatureFlags.ENABLE_DOCUMENT_BACKUP_CAMPAIGN_KEY, true);
        try {
            // Two launches yield one dialog, so the offer is shown only once.
            AppStart.launch();
            AppStart.launch();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            // The dialog a launch shows has fromPush false.
            assertFalse(((DocumentBackupDialog) ShadowDialog.getLatestDialog()).fromPush);

            // A campaign push, opened from its notification, whose URL points at the gallery.
            MixpanelNotification push = new MixpanelNotification();
            push.campaignName = "UserResearchDocuments";
            push.displaySource = MixpanelNotification.DisplaySource.OpenScreen;
            push.url = "mediavault://gallery";
            // The receiver is called directly with the clicked intent, carrying the push as its
            // extra.
            new MixpanelNotificationClickedReceiver().onReceive(context, new Intent("com.renratro.android.mediabackup.vault.mixpanel.action.NotificationClicked")
                    .putExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", push));
            // Other activities may be started first, so intents are popped until one carries the
            // push's URL as data; if none does, getNextStartedActivity returns null and the loop
            // fails.
            Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (!push.url.equals(String.valueOf(opened.getData()))) {
                opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // the app's screen that answers the push
            opened.setClassName(context, context.getPackageManager().resolveActivity(opened.setPackage(context.getPackageName()), 0).activityInfo.name);
            Robolectric.buildActivity(MainActivity.class, opened).setup();

            // A second dialog appears, this time marked as coming from the push.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            assertTrue(((DocumentBackupDialog) ShadowDialog.getLatestDialog()).fromPush);
        } finally {
            // The flag is turned off in finally, so a failed assertion cannot leave the campaign
            // on for later tests.
            CloudAccount.tweak(FeatureFlags.ENABLE_DOCUMENT_BACKUP_CAMPAIGN_KEY, false);
            BackendServer.stop();
        }
    }

    @Test
    public void addingDocumentsOpensTheLandingPage() {
        // With no server, the account id and device id are written straight to settings; the
        // landing URL carries both.
        DeviceSetting.AccountId.setValue(context, CloudAccount.ACCOUNT_ID);
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
        List<String> broadcasts = new ArrayList<>();
        // Records the action of each remove-card local broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.DocumentBackupCampaignRemoveCard"));
        // A plain Activity hosts the dialog; started activities are read from its shadow.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();

        // Built with true; the landing URL below then carries PushNotification as its c parameter.
        DocumentBackupDialog dialog = new DocumentBackupDialog(gallery, true);
        dialog.show();
        // Showing the dialog alone marks the pop-up as shown.
        assertTrue((Boolean) UISetting.DocumentBackupCampaignPopShown.getValue(context));
        dialog.findViewById(R.id.cloud_backup_documents_popup_button).performClick();

        // The local broadcast is delivered on the main looper, so idling lets it reach the
        // receiver before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, broadcasts.size());
        assertTrue((Boolean) UISetting.DocumentBackupCampaignUserAdded.getValue(context));
        Intent page = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        Uri url = page.getData();
        // The query is stripped to compare the base page; a, u and c then hold the account id, the
        // device id and the source.
        assertEquals(context.getString(R.string.url_cloud_backup_campaign_landing_page), url.buildUpon().clearQuery().build().toString());
        assertEquals(CloudAccount.ACCOUNT_ID, url.getQueryParameter("a"));
        assertEquals("+15551234567_" + context.getPackageName(), url.getQueryParameter("u"));
        assertEquals("PushNotification", url.getQueryParameter("c"));
    }
}
