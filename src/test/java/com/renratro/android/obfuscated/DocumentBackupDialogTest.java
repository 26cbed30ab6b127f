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
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * K5: the document-backup campaign dialog, once shown, is not offered again; adding documents
 * removes the campaign card and opens the landing page with the account and where the user came
 * from.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentBackupDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addingDocumentsOpensTheLandingPage() {
        DeviceSetting.AccountId.setValue(context, CloudAccount.ACCOUNT_ID);
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.DocumentBackupCampaignRemoveCard"));
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();

        DocumentBackupDialog dialog = new DocumentBackupDialog(gallery, true);
        dialog.show();
        assertTrue((Boolean) UISetting.DocumentBackupCampaignPopShown.getValue(context));
        dialog.findViewById(R.id.cloud_backup_documents_popup_button).performClick();

        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, broadcasts.size());
        assertTrue((Boolean) UISetting.DocumentBackupCampaignUserAdded.getValue(context));
        Intent page = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        Uri url = page.getData();
        assertEquals(context.getString(R.string.url_cloud_backup_campaign_landing_page), url.buildUpon().clearQuery().build().toString());
        assertEquals(CloudAccount.ACCOUNT_ID, url.getQueryParameter("a"));
        assertEquals("+15551234567_" + context.getPackageName(), url.getQueryParameter("u"));
        assertEquals("PushNotification", url.getQueryParameter("c"));
    }
}
