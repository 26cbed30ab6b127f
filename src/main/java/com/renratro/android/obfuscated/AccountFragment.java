/*
 * Builds the account settings screen: it inflates one layout, then fills each row of it with an
 * icon, text and click action, or hides the row. Which rows appear depends on feature flags and
 * region checks in AppUtils and FeatureFlags2. onCreateView must run first, because every helper
 * looks its views up through rootView. onActivityCreated then captures the host activity and calls
 * setupRows once. setupRows relies on setupRow, setupRowWithSubtitle and setSectionTitle for the
 * repeated row wiring. Clicks log an analytics event where the code tracks one, then open another
 * activity, the store, a browser URL or an app.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AccountInfoActivity;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeStorageActivity;
import com.renratro.android.mediabackup.vault.activity.ProductTermsActivity;
import com.renratro.android.mediabackup.vault.activity.ShareAppActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.math.RoundingMode;
import java.util.Locale;

public class AccountFragment extends Fragment {

    /**
     * Layout inflated in onCreateView; every helper below searches for its views under this root,
     * so none of them can run before inflation.
     */
    public View rootView;
    /**
     * Host activity captured in onActivityCreated; it is the context for settings reads,
     * analytics, feature flags and intents.
     */
    public Activity activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The framework calls this after onCreateView, so rootView is already set when setupRows
        // runs.
        activity = getActivity();
        // Without a host there is no context for settings or intents, so both row setup and screen
        // tracking are skipped.
        if (activity == null) return;
        setupRows();

        AnalyticsTracker2.trackScreen(activity, UIEventScreen.Account);
    }

    public final void setupRows() {
        // setup section header title
        setSectionTitle(R.id.settings_section_header_account_info, R.string.account_screen_account_info);
        setSectionTitle(R.id.settings_section_header_storage, R.string.settings_storage);
        setSectionTitle(R.id.settings_section_header_settings, R.string.account_screen_setting);
        setSectionTitle(R.id.settings_section_header_more, R.string.settings_more);

        // The expert-chat bar, the benefits row and the "need help" view are all driven by the
        // expert-chat check; when it is off, all but the last are hidden.
        final View chatExpertBar = rootView.findViewById(R.id.settings_chat_expert_bar);
        if (AppUtils.isExpertChatEnabled(activity)) {
            chatExpertBar.setVisibility(View.VISIBLE);
            chatExpertBar.setOnClickListener(v -> {
                AnalyticsTracker2.trackClick(activity,
                                              UIView.ExpertChat,
                                              UIEventScreen.Account);

                // Tries three targets in order: the home app if its package is installed, then the
                // in-app web view if web chat is on, and otherwise the store page for that same
                // package.
                String home = getString(R.string.home_app_package_name);
                boolean isHomeInstalled = AppLauncher.isAppInstalled(activity, home);
                if (isHomeInstalled) {
                    AppLauncher.launchApp(activity, home);
                } else if (AppUtils.isWebChatEnabled(activity)) {
                    Intent intent = new Intent(activity, LaunchWebViewActivity.class);
                    // The web view gets its title as an extra and the page to load as the intent's
                    // data URI.
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle",
                                    getString(R.string.web_view_title_chat_expert));
                    intent.setData(Uri.parse(getString(R.string.account_screen_expert_url)));
                    startActivity(intent);
                } else {
                    // Home app is not installed: open its store page
                    AppLauncher.openAppStore(activity, home);
                }
            });

            // Benefits needs expert chat plus either web chat or the primary region; for example,
            // with chat on but both of those checks false, the row is hidden.
            if (AppUtils.isWebChatEnabled(activity) || AppUtils.isPrimaryRegion(activity)) {
                // setup Benefits row
                setupRow(R.id.settings_item_benefits,
                         com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_benefits,
                         getString(R.string.settings_complete_benefits),
                         v -> {
                             AnalyticsTracker2.trackClick(activity,
                                                           UIView.ProgramBenefits,
                                                           UIEventScreen.Account);
                             Intent intent = new Intent(activity, LaunchWebViewActivity.class);
                             intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle",
                                             getString(R.string.web_view_title_your_benefits));
                             intent.setData(Uri.parse(getString(R.string.account_screen_benefits_url)));
                             startActivity(intent);
                         });
            } else {
                rootView.findViewById(R.id.settings_item_benefits)
                        .setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.settings_chat_expert_need_help)
                    .setVisibility(View.VISIBLE);
        } else {
            chatExpertBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.settings_item_benefits)
                    .setVisibility(View.GONE);
        }

        View homePlusItem = rootView.findViewById(R.id.item_home_plus);
        // The upgrade button opens the upsell URL in a browser; when the upsell is off, the whole
        // item is hidden.
        if (AppUtils.isHomePlusUpsellEnabled(activity)) {
            homePlusItem.setVisibility(View.VISIBLE);
            homePlusItem.findViewById(R.id.button_home_plus_upgrade)
                        .setOnClickListener(v -> {
                            AnalyticsTracker2.trackClick(activity,
                                                          UIView.HomePlusUpsell,
                                                          UIEventScreen.Account);
                            BrowserLauncher.openUrl(activity, getString(R.string.home_plus_url));
                        });
        } else {
            homePlusItem.setVisibility(View.GONE);
        }

        // setup Email/Phone row
        String email = DeviceSetting.EmailAddress.getValue(activity);
        String mdn = DeviceSetting.Mdn.getValue(activity);
        // With no stored number the subtitle stays null, and setupRowWithSubtitle then hides the
        // row's second line. Otherwise the number is formatted for the country of the default
        // locale.
        String formattedMdn = mdn == null ? null : PhoneNumberUtils.formatNumber(mdn, Locale.getDefault().getCountry());

        setupRowWithSubtitle(R.id.settings_item_email_phone,
                             com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_account_info,
                             email,
                             formattedMdn,
                             v -> {
                                 Intent intent = new Intent(activity, AccountInfoActivity.class);
                                 startActivity(intent);
                             });

        // Shown for the primary region or a privacy-rights region. The icon resource passed is 0,
        // and the icon view is hidden just after setup.
        if (AppUtils.isPrimaryRegion(activity) || AppUtils.isPrivacyRightsRegion(activity)) {
            // setup Privacy Rights row
            setupRow(R.id.settings_item_privacy_rights,
                     0,
                     getString(R.string.account_screen_privacy_rights),
                     v -> {
                         Intent intent = new Intent(activity, LaunchWebViewActivity.class);
                         intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle",
                                         getString(R.string.account_screen_privacy_rights_title));
                         // This is the only web view intent on this screen that adds
                         // FLAG_ACTIVITY_NEW_TASK.
                         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         intent.setData(Uri.parse(getString(R.string.privacy_rights_url)));
                         startActivity(intent);
                     });

            // the Privacy Rights row is shown without an icon
            rootView.findViewById(R.id.settings_item_privacy_rights)
                    .findViewById(R.id.settings_row_icon)
                    .setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.settings_item_privacy_rights)
                    .setVisibility(View.GONE);
        }

        // setup Storage row
        String storageUsed = getStorageUsageText();
        // The storage row and the email/phone row open the same AccountInfoActivity.
        setupRow(R.id.settings_item_storage,
                 com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_storage,
                 storageUsed,
                 v -> {
                     Intent intent = new Intent(activity, AccountInfoActivity.class);
                     startActivity(intent);
                 });

        // setup Free up space row: the storage screen, while storage optimisation is on
        if (FeatureFlags2.isEnabled(activity, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_optimize)) {
            // Only this branch sets the row visible; setupRow does not change its visibility.
            rootView.findViewById(R.id.settings_item_optimize_storage).setVisibility(View.VISIBLE);
            setupRow(R.id.settings_item_optimize_storage,
                     com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_storage,
                     getString(R.string.free_up_space_title),
                     v -> startActivity(new Intent(activity, OptimizeStorageActivity.class)));
        }

        // setup Secure with passcode row
        if (AppUtils.isSecureAppAvailable(getContext())) {
            // When the secure-app feature flag is off, setupRow hides this row and returns early.
            // The switch below is still bound either way. The listener is null, so the row only
            // reacts through its switch.
            setupRow(R.id.secure_app_setting,
                     com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_account_lock,
                     activity.getString(R.string.account_screen_secure_with_passcode),
                     null);

            // View.findViewById matches the view it is called on first, so looking up the same id
            // again on the row returns the row itself.
            Switch secureWifiSwitch = rootView.findViewById(R.id.secure_app_setting)
                                              .findViewById(R.id.secure_app_setting)
                                              .findViewById(R.id.settings_row_switch);
            // The stored state is applied before the listener is attached, so restoring it does
            // not call setAppLockEnabled.
            secureWifiSwitch.setChecked(UISetting.SecureAppSwitch.getValue(activity));
            secureWifiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                AppUtils.setAppLockEnabled(activity, isChecked, UIEventScreen.Account);
            });
        } else {
            rootView.findViewById(R.id.secure_app_setting)
                    .setVisibility(View.GONE);
        }

        // The row has no click action; cellular backup is changed only through the switch.
        setupRow(R.id.cellular_backup_setting,
                 com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_cellular_backup,
                 activity.getString(R.string.settings_enable_cellular_backup),
                 null);

        final Switch cellularBackupSwitch = rootView.findViewById(R.id.cellular_backup_setting)
                                                    .findViewById(R.id.settings_row_switch);
        // The switch shows on only when backup may use any connection type; every other stored
        // type shows it off.
        cellularBackupSwitch.setChecked(SyncDeviceSetting.BackupConnectionType.getValue(activity) ==
                                        SyncConnectionType.Any);
        // As with the passcode switch, the listener is attached after setChecked, so only user
        // changes reach setCellularBackupEnabled.
        cellularBackupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppUtils.setCellularBackupEnabled(activity, isChecked, UIEventScreen.Account);
        });

        // setup Give feedback row
        setupRow(R.id.settings_item_contact_us,
                 com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_give_feedback,
                 activity.getString(R.string.account_screen_feedback),
                 v -> {
                     AnalyticsTracker2.trackClick(activity,
                                                   UIView.GiveFeedback,
                                                   UIEventScreen.Account);
                     // Uses the clicked view's context rather than the captured activity.
                     AppUtils.openFeedback(v.getContext());
                 });

        if (FeatureFlags2.isEnabled(activity,
                com.renratro.android.mediabackup.vault.cricket.R.bool.feature_share_app)) {
            // setup Refer a friend row
            String appName = activity.getString(R.string.app_name);
            setupRow(R.id.settings_item_share_app,
                     com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_share_app,
                     activity.getString(R.string.account_screen_share_app, appName),
                     (View v) -> {
                         AnalyticsTracker2.trackClick(activity,
                                                       UIView.ShareApp,
                                                       UIEventScreen.Account);
                         Intent intent = new Intent(activity, ShareAppActivity.class);
                         startActivity(intent);
                     });
        } else {
            rootView.findViewById(R.id.settings_item_share_app).setVisibility(View.GONE);
        }

        // setup Product Terms row
        setupRow(R.id.settings_item_product_terms,
                 com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_settings_terms,
                 activity.getString(R.string.account_screen_terms),
                 v -> {
                     Intent intent = new Intent(activity, ProductTermsActivity.class);
                     startActivity(intent);
                 });
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(com.renratro.android.mediabackup.vault.cricket.R.layout.fragment_account_screen,
                                    container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hides the special-offer header and item every time the fragment starts; nothing in this
        // class makes them visible again.
        setSpecialOfferVisibility(false);
    }

    /**
     * Builds the "x of y used" text from three stored file-sync values. The used part has three
     * cases: zero or below gives the zero text, any positive value under the threshold gives the
     * small-size text, and anything larger is byte-formatted. For the limit, the stored display
     * name is compared with the unlimited string: if they match, that string is shown; otherwise
     * the limit is byte-formatted.
     */
    public final String getStorageUsageText() {
        long storageLimit = FileSyncSetting.FileStorageLimit.getValue(activity);
        long storageUsed = FileSyncSetting.FileStorageUsed.getValue(activity);
        String displayName = FileSyncSetting.StorageDisplayName.getValue(activity);

        String displayUsedStorage;
        // Example: a used value of 1 falls below the threshold and shows the small-size text
        // instead of a formatted size.
        if (storageUsed < 107374183L) {
            displayUsedStorage = (storageUsed > 0) ? getString(R.string.settings_account_storage_small_size) : getString(R.string.settings_account_storage_zero);
        } else {
            // Passes a pattern with grouping and at most one decimal digit, plus half-even
            // rounding, to ByteFormatter.
            displayUsedStorage = ByteFormatter.format(storageUsed,
                                                      "#,##0.#", RoundingMode.HALF_EVEN,
                                                      true);
        }

        String displayMaxStorage = getString(R.string.settings_account_unlimited_string);
        // Starts from the unlimited string and keeps it only on an exact match with the display
        // name; in every other case, including a null display name, the numeric limit is
        // formatted.
        if (!displayMaxStorage.equals(displayName)) {
            displayMaxStorage = ByteFormatter.format(storageLimit,
                                                     "#,##0.#", RoundingMode.HALF_EVEN,
                                                     true);
        }

        return activity.getString(R.string.settings_x_of_y_used,
                                  displayUsedStorage,
                                  displayMaxStorage);

    }

    /**
     * The header and the item are always shown or hidden together.
     */
    public final void setSpecialOfferVisibility(boolean visible) {
        rootView.findViewById(R.id.settings_section_header_special_offer)
                .setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.settings_item_special_offer)
                .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setSectionTitle(@IdRes int sectionResId, @StringRes int textResId) {
        // Each section header id names a container; the title text view inside it shares one id
        // across sections.
        TextView textView = rootView.findViewById(sectionResId).findViewById(R.id.section_title);
        textView.setText(textResId);
    }

    /**
     * Fills a standard row: icon, tint, text and click listener. The one row-specific rule is the
     * secure-app row, which is hidden and left unfilled when its feature flag is off.
     */
    public final void setupRow(
            @IdRes int itemRowResId,
            @DrawableRes int iconResId,
            String text,
            @Nullable View.OnClickListener listener
    ) {

        // the secure with passcode row is hidden when the feature is off
        if (itemRowResId == R.id.secure_app_setting &&
            !FeatureFlags2.isEnabled(activity,
                    com.renratro.android.mediabackup.vault.cricket.R.bool.feature_secure_app)) {

            rootView.findViewById(itemRowResId)
                    .setVisibility(View.GONE);
            return;
        }

        View itemRow = rootView.findViewById(itemRowResId);
        ImageView icon = itemRow.findViewById(R.id.settings_row_icon);
        icon.setImageResource(iconResId);
        // The share-app icon keeps its own colours; every other row icon is tinted with the main
        // colour using SRC_ATOP.
        if (itemRowResId != R.id.settings_item_share_app) {
            icon.setColorFilter(ContextCompat.getColor(activity,
                    com.renratro.android.mediabackup.vault.cricket.R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        }

        TextView textView = itemRow.findViewById(R.id.settings_row_text);
        textView.setText(text);

        // A null listener leaves the row with no click action, as the two switch rows do.
        itemRow.setOnClickListener(listener);
    }

    /**
     * Two-line variant of setupRow: the title goes on the first line and the subtitle on the
     * second. No tint is applied here and there is no feature-flag check.
     */
    public final void setupRowWithSubtitle(@IdRes int itemRowResId,
                                           @DrawableRes int iconResId,
                                           String title,
                                           String subtitle,
                                           View.OnClickListener listener) {
        View itemRow = rootView.findViewById(itemRowResId);
        ImageView icon = itemRow.findViewById(R.id.settings_row_icon);
        icon.setImageResource(iconResId);
        TextView textView1 = rootView.findViewById(itemRowResId)
                                    .findViewById(R.id.settings_row_1_text);
        textView1.setText(title);
        TextView textView2 = rootView.findViewById(itemRowResId)
                                    .findViewById(R.id.settings_row_2_text);
        // A null subtitle collapses the second line with GONE, so the row shows the title alone.
        if (subtitle != null) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(subtitle);
        } else {
            textView2.setVisibility(View.GONE);
        }

        itemRow.setOnClickListener(listener);
    }
}
