/*
 * Shows an invite screen whose title and body name the app, with two actions: sharing an invite
 * through the system chooser and copying the share link to the clipboard. Both clicks are logged
 * to analytics before they act. The chooser reports the target the user picked to a broadcast
 * receiver inside this package.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.SystemServiceProvider;

public class ShareAppActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_share_app);
        setupViews();
        AnalyticsTracker2.trackScreen(this, UIEventScreen.ShareApp);
    }

    public final void setupViews() {
        View navView = findViewById(R.id.activity_share_app_main_header);
        TextView presentTitle = navView.findViewById(R.id.toolbar_title);
        presentTitle.setText(getString(R.string.account_screen_share_app, getString(R.string.app_name)));
        // The listener reacts only to the toolbar back button, which closes the screen.
        View.OnClickListener onClickListener = view -> {
            if (view.getId() == com.renratro.android.mediabackup.vault.cricket.R.id.toolbar_back_button) {
                finish();
            }
        };
        View toolbar = navView.findViewById(com.renratro.android.mediabackup.vault.cricket.R.id.toolbar_back_button);
        toolbar.setOnClickListener(onClickListener);
        TextView tv = findViewById(R.id.share_app_screen_details);
        tv.setText(getString(R.string.share_app_screen_message, getString(R.string.app_name)));
        View btnScreen = findViewById(R.id.share_app_screen_button);
        btnScreen.setOnClickListener(view -> {
            AnalyticsTracker2.trackClick(this, UIView.ShareAppButton, UIEventScreen.ShareApp);
            // Plain-text send intent whose subject and message are built from the app name and the
            // share link.
            Intent iv = new Intent();
            iv.setAction(Intent.ACTION_SEND);
            iv.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_invite_title, getString(R.string.app_name)));
            iv.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_app_invite_message, getString(R.string.app_name),
                            getString(R.string.share_app_link)));
            iv.setType("text/plain");
            // The receiver is notified which share target the user picked
            ComponentName componentName = new ComponentName(getPackageName(),
                    MediaShareTargetChosenReceiver.class.getName());
            // The explicit component means the broadcast reaches only
            // MediaShareTargetChosenReceiver; with request code 0 and no flags, repeated taps get
            // back the same PendingIntent.
            Intent callbackIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
            callbackIntent.setComponent(componentName);
            PendingIntent pendIntent = PendingIntent.getBroadcast(this, 0, callbackIntent, 0);
            // Passing the IntentSender to createChooser makes the system send that broadcast,
            // carrying the chosen component, once the user picks an app.
            startActivity(Intent.createChooser(iv, getString(R.string.share_intent_chooser_title),
                    pendIntent.getIntentSender()));
        });
        View tpcbtnScreen = findViewById(R.id.share_app_screen_copy_button);
        tpcbtnScreen.setOnClickListener(view -> {
            AnalyticsTracker2.trackClick(this, UIView.CopyShareLink, UIEventScreen.ShareApp);
            // "clipboard" is the platform clipboard service name, so the cast to ClipboardManager
            // matches what is returned.
            ClipboardManager clipboard = (ClipboardManager) SystemServiceProvider.getSystemService(this, "clipboard");
            // The clip has an empty label; only the link text is copied.
            ClipData clip = ClipData.newPlainText("", getString(R.string.share_app_link));
            clipboard.setPrimaryClip(clip);
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.share_app_screen_text_copied_msg),
                    Toast.LENGTH_SHORT);
            // The toast sits bottom-centre, raised 100 pixels from the bottom edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.show();
        });
    }
}
