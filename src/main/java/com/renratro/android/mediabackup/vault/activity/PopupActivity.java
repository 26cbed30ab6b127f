/*
 * Shows a message popup in an activity whose only visible content is an AlertDialog, built in
 * onCreate from the intent's icon, header and message extras. The dialog's dismiss listener calls
 * finish(), so OK or Back ends the screen. Optional receivers are registered in onCreate when
 * their extras are true and call close() when Wi-Fi connects or a backup starts. onDestroy undoes
 * each registration and removes the dismiss listener before dismissing, so teardown does not loop
 * back into finish().
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.ConnectivityUtils;

/**
 * Shows a short message over whatever screen is in front: an icon, a header, the message and an
 * OK button. AppUtils.showPopup starts it, also from places that are not screens, such as the
 * no-network popup. Depending on its extras the popup also closes by itself once Wi-Fi connects
 * or once a backup starts, since the message is then out of date. The screen closes with the
 * popup.
 */
public class PopupActivity extends Activity {
    public static final Logger logger = LoggerFactory.getLogger(PopupActivity.class);

    /**
     * Null when onCreate returned early with neither header nor message, which is why close() and
     * onDestroy both check it.
     */
    public AlertDialog dialog;
    /**
     * Stays null unless its extra was true, which is how onDestroy knows whether there is anything
     * to unregister; it is registered on the activity itself and must be unregistered there.
     */
    public BroadcastReceiver wifiReceiver;
    /**
     * Registered with LocalBroadcastManager rather than the activity, so it must be unregistered
     * through the same manager.
     */
    public BroadcastReceiver syncStartReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // 0 is both the default for a missing extra and the value that means no icon, as checked
        // below.
        int iconId = intent.getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityIconId", 0);
        String header = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessageHeader");
        String message = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessage");
        // Either text alone is enough; the missing one is handed to the builder as null.
        if (header == null && message == null) {
            logger.warn("Popup started without a header or a message");
            // finish() still leads to onDestroy, where every field is still null, so nothing is
            // unregistered or dismissed.
            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(header)
                .setMessage(message)
                .setPositiveButton(R.string.popup_ok_text, null)
                .setOnDismissListener(dialogInterface -> finish());
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        // show() both displays the dialog and returns it; it is kept for close() and onDestroy.
        dialog = builder.show();

        if (intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnWifiConnected", false)) {
            // The sticky connectivity broadcast arrives at once on registering; it only closes the
            // popup if Wi-Fi is already up by then.
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectivityUtils.isWifiConnected(context)) {
                        logger.debug("Wi-Fi connected, closing the popup");
                        close();
                    }
                }
            };
            registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnSyncStart", false)) {
            syncStartReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logger.debug("Backup started, closing the popup");
                    close();
                }
            };
            // Only fires if the backup side sends this action through LocalBroadcastManager in the
            // same process.
            LocalBroadcastManager.getInstance(this).registerReceiver(syncStartReceiver,
                    new IntentFilter("com.renratro.android.home.intent.sync.action.SyncServiceStarted"));
        }
    }

    /**
     * Dismissing the dialog finishes the screen through its dismiss listener.
     */
    public final void close() {
        // When the dialog was never shown or is already gone, finish() is called directly so the
        // screen still closes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if (syncStartReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncStartReceiver);
            syncStartReceiver = null;
        }
        // The dialog goes with the screen, for example on rotation, and is shown again by the new
        // one.
        if (dialog != null) {
            // Clearing the listener first keeps dismiss() from calling finish() on an activity
            // that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
