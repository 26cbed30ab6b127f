/*
 * Shows a popup offering document backup that can be closed only through its two controls. A
 * "maybe later" link logs a cancel action and closes it; the add button sends an in-process
 * broadcast, records that the user opted in, logs the click, opens a landing page in a web view
 * with account, device and source details in the URL, then closes. Creating the dialog records
 * that it was shown and logs the view.
 */
package com.renratro.android.obfuscated;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;

public class DocumentBackupDialog extends Dialog {

    /**
     * Chooses the value of the "c" query parameter: "PushNotification" when true, "App" otherwise.
     */
    public final boolean fromPush;

    public DocumentBackupDialog(@NonNull Context context, boolean fromPush) {
        super(context);
        this.fromPush = fromPush;
        // With cancel off, the back key and outside taps leave it open, so only the link or the
        // button closes it.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getWindow can return null, hence the check before the background is set.
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.drawable.sync_dialog_background);

        // Set as soon as the dialog is created, so the popup counts as shown even if the user
        // never taps anything.
        UISetting.DocumentBackupCampaignPopShown.setValue(getContext(), true);
        setContentView(R.layout.documents_backup_campaign_popup_dialog);

        TextView dontAllowTextView = findViewById(com.renratro.android.mediabackup.vault.R.id.documents_backup_campaign_popup_dialog_cancel);
        TextLinkHelper.applyLink(dontAllowTextView, getContext().getString(com.renratro.android.mediabackup.vault.R.string.maybe_later), ContextCompat.getColor(getContext(), R.color.main_color),
                () -> {
                    AnalyticsTracker2.trackAction(getContext(), UIEventAction.FullCloudBackupDocumentsCancelled, UIEventScreen.Gallery, null);
                    dismiss();
                }, true);

        Button addDocumentPopup = findViewById(com.renratro.android.mediabackup.vault.R.id.cloud_backup_documents_popup_button);
        addDocumentPopup.setOnClickListener(view -> {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    new Intent("com.renratro.android.mediabackup.vault.fragment.action.DocumentBackupCampaignRemoveCard"));
            UISetting.DocumentBackupCampaignUserAdded.setValue(getContext(), true);
            AnalyticsTracker2.trackClick(getContext(), UIView.FullCloudBackupDocumentsAdd, UIEventScreen.Gallery);
            String landingPageUrl = getContext().getString(com.renratro.android.mediabackup.vault.R.string.url_cloud_backup_campaign_landing_page);
            // For a session from the app the result looks like landing-url?a=<account
            // id>&u=<device id>&c=App&cn=UserResearchDocuments, each value URL-encoded by the
            // builder.
            Uri.Builder urlBuilder = Uri.parse(landingPageUrl).buildUpon();
            urlBuilder.appendQueryParameter("a", DeviceSetting.AccountId.getValue(getContext()));
            urlBuilder.appendQueryParameter("u", DeviceSetting.DeviceUniqueId.getValue(getContext()));
            urlBuilder.appendQueryParameter("c", fromPush ? "PushNotification" : "App");
            urlBuilder.appendQueryParameter("cn", "UserResearchDocuments");

            Intent documentLandingPage = new Intent(getContext(), LaunchWebViewActivity.class);
            documentLandingPage.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle", "");
            // The dialog's context need not be an Activity, and the new-task flag lets
            // startActivity work from such a context.
            documentLandingPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            documentLandingPage.setData(urlBuilder.build());
            getContext().startActivity(documentLandingPage);

            dismiss();
        });

        AnalyticsTracker2.logViewShown(getContext(), UIView.FullCloudBackupDocumentsDialog, UIEventScreen.Gallery, null);
    }
}
