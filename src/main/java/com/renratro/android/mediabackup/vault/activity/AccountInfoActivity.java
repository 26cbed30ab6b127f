/*
 * Shows the signed-in account's identity and its cloud storage in two rows of a settings-style
 * layout. onCreate sets up the toolbar and reports the screen once. onStart reads the stored
 * device and sync settings each time the screen becomes visible and hands the strings to fillRow,
 * which fills a row's icon, first line and optional second line. getStorageText builds the storage
 * line from the used and limit byte counts and the storage display name.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.ByteFormatter;

import java.math.RoundingMode;
import java.util.Locale;

/**
 * The account's details, opened from the account screen: who is signed in, by email address and
 * phone number, and how much of the account's cloud storage is used, under the plan's name.
 */
public class AccountInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_account_info);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.account_screen_account_info);
        // Back only finishes this screen, returning to whichever screen opened it.
        findViewById(R.id.toolbar_back_button).setOnClickListener(view -> finish());

        AnalyticsTracker2.trackScreen(this, UIEventScreen.AccountInfo);
    }

    /**
     * Filled on every start, so values that changed while another screen was on top, such as the
     * storage used after a backup, are current.
     */
    @Override
    public void onStart() {
        super.onStart();

        // An account signed in by phone has no email address; its number is then the title and
        // there is no second line.
        String email = DeviceSetting.EmailAddress.getValue(this);
        String mdn = DeviceSetting.Mdn.getValue(this);
        // The number is formatted for the country of the device's default locale; a missing number
        // stays null and is not formatted at all.
        String formattedMdn = mdn == null ? null : PhoneNumberUtils.formatNumber(mdn, Locale.getDefault().getCountry());
        if (TextUtils.isEmpty(email)) {
            fillRow(R.id.settings_item_email_phone, com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_account_info,
                    formattedMdn, null);
        } else {
            fillRow(R.id.settings_item_email_phone, com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_account_info,
                    email, formattedMdn);
        }

        // When no plan name is stored, the storage display name is used instead, so the storage
        // row keeps a subtitle for accounts without a plan name.
        String planName = DeviceSetting.PlanDisplayName.getValue(this);
        if (TextUtils.isEmpty(planName)) {
            planName = FileSyncSetting.StorageDisplayName.getValue(this);
        }
        fillRow(R.id.settings_item_storage, com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_storage,
                getStorageText(), planName);
    }

    /**
     * "x of y used", in gigabytes with at most one decimal; an unlimited plan shows the unlimited
     * text in place of its limit.
     */
    public final String getStorageText() {
        long storageLimit = FileSyncSetting.FileStorageLimit.getValue(this);
        long storageUsed = FileSyncSetting.FileStorageUsed.getValue(this);
        String displayName = FileSyncSetting.StorageDisplayName.getValue(this);

        // The pattern groups thousands and keeps at most one decimal; with HALF_EVEN a tie goes to
        // the even tenth, so 2.25 becomes 2.2 and 2.35 becomes 2.4.
        String used = ByteFormatter.format(storageUsed, "#,##0.#", RoundingMode.HALF_EVEN, true);
        String limit = getString(R.string.settings_account_unlimited_string);
        // Unlimited is recognised by the storage display name being exactly the localized
        // unlimited text, not by the limit value; any other display name shows the formatted
        // limit.
        if (!limit.equals(displayName)) {
            limit = ByteFormatter.format(storageLimit, "#,##0.#", RoundingMode.HALF_EVEN, true);
        }
        return getString(R.string.settings_x_of_y_used, used, limit);
    }

    /**
     * A null subtitle hides the second line.
     */
    public final void fillRow(@IdRes int rowId, @DrawableRes int iconId, String text, String subtitle) {
        View row = findViewById(rowId);
        ImageView icon = row.findViewById(R.id.settings_row_icon);
        icon.setImageResource(iconId);
        TextView textView = row.findViewById(R.id.settings_row_1_text);
        textView.setText(text);
        TextView subtitleView = row.findViewById(R.id.settings_row_2_text);
        // An empty subtitle counts as missing too. Visibility is set both ways because onStart
        // fills the same rows again, so a second line hidden on an earlier start must show again
        // once a value arrives.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }
}
