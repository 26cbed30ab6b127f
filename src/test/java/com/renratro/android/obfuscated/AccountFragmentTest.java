/*
 * Checks the Account tab, the third tab of the main screen, against a local BackendServer with a
 * signed-in account. One test sets the plan size the server reports and the backup network before
 * launch, then reads the storage row and flips the cellular switch. The other clicks the chat,
 * benefits and upsell rows and checks each started intent. planStorageMegabytes is static on the
 * server, so stopServer puts it back after each test.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * K1: the Account tab of the main screen shows the storage used against the plan's limit, as the
 * server reports them at start, and its cellular switch lets backups run on any network. Without the home app, the
 * expert chat and the benefits open in the in-app web view, and the upsell opens its page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
    }

    @After
    public void stopServer() {
        // Put back to 5 * 1024 so a later test does not see this test's 10 GB plan.
        BackendServer.planStorageMegabytes = 5 * 1024;
        BackendServer.stop();
    }

    @Test
    public void accountTabShowsStorageAndSwitchesCellularBackup() throws Exception {
        // Set before launch, since the storage row shows what the server reported at start; 10 *
        // 1024 megabytes renders as 10 GB.
        BackendServer.planStorageMegabytes = 10 * 1024;
        // Wifi is set first so the switch starts off and the flip to Any can be seen.
        SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Wifi);
        Activity main = AppStart.launch();

        TabLayout tabs = main.findViewById(R.id.activity_main_tab_layout);
        // Tab index 2 is the Account tab; idling the main looper lets its fragment attach and bind
        // its rows.
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();

        // Each settings row uses the same child ids, so the text and switch are looked up inside
        // the row they belong to.
        TextView storage = main.findViewById(R.id.settings_item_storage).findViewById(R.id.settings_row_text);
        // the account's storage as the server reports it at start: nothing used of a 10 GB plan
        assertEquals(main.getString(R.string.settings_x_of_y_used, main.getString(R.string.settings_account_storage_zero), "10 GB"),
                storage.getText().toString());
        Switch cellular = main.findViewById(R.id.cellular_backup_setting).findViewById(R.id.settings_row_switch);
        // Off while the setting is Wifi.
        assertEquals(false, cellular.isChecked());
        // setChecked fires the switch's listener, which writes Any to the setting at once with no
        // further idling.
        cellular.setChecked(true);
        assertEquals(SyncConnectionType.Any, SyncDeviceSetting.BackupConnectionType.getValue(context));
    }

    @Test
    public void accountRowsOpenTheChatBenefitsAndUpsellPages() throws Exception {
        Activity main = AppStart.launch();
        TabLayout tabs = main.findViewById(R.id.activity_main_tab_layout);
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();

        // The chat and benefits rows start LaunchWebViewActivity with the page URL as the intent's
        // data.
        main.findViewById(R.id.settings_chat_expert_bar).performClick();
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(main.getString(R.string.account_screen_expert_url), chat.getDataString());

        main.findViewById(R.id.settings_item_benefits).performClick();
        Intent benefits = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), benefits.getComponent().getClassName());
        assertEquals(main.getString(R.string.account_screen_benefits_url), benefits.getDataString());

        // The upsell card must be visible before its button is tapped.
        View upsell = main.findViewById(R.id.item_home_plus);
        assertEquals(View.VISIBLE, upsell.getVisibility());
        upsell.findViewById(R.id.button_home_plus_upgrade).performClick();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        // The upgrade button hands the page to the browser with ACTION_VIEW rather than the in-app
        // web view.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(main.getString(R.string.home_plus_url), page.getDataString());
    }
}
