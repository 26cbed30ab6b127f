/*
 * Records whether backups may use mobile data and then hands off to the usual routing after
 * sign-in. Both buttons go through choose, which stores the choice through AppUtils with this
 * screen named as the source and then calls proceed, which navigates and finishes. Back skips
 * storing anything and goes straight to proceed.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;

/**
 * Asked once, right after sign-in: may the backup also use mobile data, or only Wi-Fi? The answer
 * is stored as the backup connection type, and the app then opens as usual. The same choice can
 * be changed later on the Account tab.
 */
public class CellularScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_screen);

        ((TextView) findViewById(R.id.cellular_screen_title)).setText(R.string.cellular_screen_title);
        ((TextView) findViewById(R.id.cellular_screen_message)).setText(R.string.cellular_screen_message);
        Button enableButton = findViewById(R.id.cellular_screen_enable_button);
        Button wifiOnlyButton = findViewById(R.id.cellular_screen_wifi_only_button);
        enableButton.setText(R.string.cellular_screen_enable);
        wifiOnlyButton.setText(R.string.cellular_screen_wifi_only);
        // The two buttons differ only in the flag they pass to choose.
        enableButton.setOnClickListener(v -> choose(true));
        wifiOnlyButton.setOnClickListener(v -> choose(false));

        AnalyticsTracker2.trackScreen(this, UIEventScreen.EnableCellularBackup);
    }

    /**
     * super is not called, so back never just closes the screen without moving on to the app.
     */
    @Override
    public void onBackPressed() {
        // Leaving without an answer keeps the connection type sign-in left and opens the app.
        proceed();
    }

    public final void choose(boolean cellularEnabled) {
        AppUtils.setCellularBackupEnabled(this, cellularEnabled, UIEventScreen.EnableCellularBackup);
        proceed();
    }

    /**
     * The routing after sign-in is AppUtils': the main screen, asked to fetch the account's files,
     * or the Renratro ID upgrade when that step is still missing.
     */
    public final void proceed() {
        AppUtils.navigateToMainOrWelcome(this, true);
        // Finishing after navigating keeps this screen out of the back stack, so back from the
        // main screen never returns to the question.
        finish();
    }
}
