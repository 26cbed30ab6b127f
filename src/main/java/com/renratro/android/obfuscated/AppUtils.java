/*
 * Static helpers shared across screens: account and setup state checks that combine DeviceSetting
 * values with boolean-resource flags (FeatureFlags2) and runtime tweaks (FeatureFlags), carrier
 * and region checks, screen and popup launches by Intent, and formatting of sizes, durations,
 * dates and location text. The three account-state checks split a completed setup into exclusive
 * cases, and navigateToMainOrWelcome uses them to pick the next screen. Screens that take a model
 * object, such as an explore item or a persona, receive it through a static setter called before
 * startActivity, not through an Intent extra. Bitmap decoding samples a file down by powers of two
 * and then applies its EXIF rotation.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountContract;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.mediabackup.vault.activity.RenratroIdAccountUpgradeActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdWelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreGroupActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.activity.ExplorePeopleItemActivity;
import com.renratro.android.mediabackup.vault.activity.LegacyWelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.PopupActivity;
import com.renratro.android.mediabackup.vault.activity.WelcomeActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cognito.CognitoSsoSignInActivity;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.CarrierName;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.service.AlbumSyncService;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.service.PreFetchExploreDataService;
import com.renratro.android.mediabackup.vault.service.PreFetchOptimizeDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AppUtils {
   /**
    * Logger shared by the static methods; it records the feedback fetch failure and the upgrade
    * branch of navigateToMainOrWelcome.
    */
   public static final Logger log = LoggerFactory.getLogger(AppUtils.class);

   /**
    * Trims the text, then upper-cases only the first character with the default locale and leaves
    * the rest as it is. Example: "  john SMITH " becomes "John SMITH". Null stays null, and a
    * string that is empty or only whitespace returns null rather than "".
    */
   public static String capitalize(String text) {
      if (text != null) {
         text = text.trim();
         int length = text.length();
         if (length > 0) {
            StringBuilder builder = new StringBuilder();
            int firstEnd = 0 + 1;
            builder.append(text.substring(0, firstEnd).toUpperCase());
            if (length > 1) {
               text = text.substring(firstEnd);
            } else {
               text = "";
            }

            builder.append(text);
            text = builder.toString();
         } else {
            text = null;
         }
      }

      return text;
   }

   /**
    * Saves the connection type first (Any when cellular is allowed, Wifi otherwise), so the sync
    * start and stop checks below and the broadcast receivers all see the new setting.
    */
   public static void setCellularBackupEnabled(@NonNull Context context, boolean enabled, @NonNull UIEventScreen screen) {
      SyncDeviceSetting.BackupConnectionType.setValue(context, enabled ? SyncConnectionType.Any : SyncConnectionType.Wifi);
      UIView view;
      if (enabled) {
         view = UIView.CellularBackupEnabled;
      } else {
         view = UIView.CellularBackupDisabled;
      }

      AnalyticsTracker2.trackClick(context, view, screen);
      // Enabling starts a sync only when none is running, so an active sync is not started a
      // second time.
      if (enabled && !SyncServiceHelper.isSyncRunning(context)) {
         SyncNotifier.startSync(context, true);
      }

      // Disabling stops a running sync only when the device is not on Wi-Fi, because a sync over
      // Wi-Fi is still allowed under the new Wifi setting.
      if (!enabled && SyncServiceHelper.isSyncRunning(context) && !ConnectivityUtils.isWifiConnected(context)) {
         SyncServiceHelper.stopSyncService(context);
      }

      // A LocalBroadcastManager broadcast reaches only receivers in this app's process; it is sent
      // last, after the setting and the sync state have changed.
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncSettingsChanged"));
   }

   /**
    * True only for an account whose setup finished before the Renratro ID step was completed, and
    * only while the Renratro ID feature is on.
    */
   public static boolean isRenratroIdUpgradeNeeded(@NonNull Context context) {
      // With setup completed, the feature flag and the ID setup flag give exactly one of three
      // states: flag off is a legacy account, flag on with that step unfinished needs the upgrade,
      // and flag on with it finished is active. Before setup, this check, isLegacyAccount and
      // isRenratroIdActive all return false.
      boolean needed;
      if ((Boolean)DeviceSetting.SetupCompleted.getValue(context) && !(Boolean)DeviceSetting.RenratroIdSetupCompleted.getValue(context) && FeatureFlags2.isEnabled(context, R.bool.feature_renratro_id)) {
         needed = true;
      } else {
         needed = false;
      }

      return needed;
   }

   /**
    * A finished setup counts as legacy only while the Renratro ID feature is off.
    */
   public static boolean isLegacyAccount(@NonNull Context context) {
      boolean legacy;
      if ((Boolean)DeviceSetting.SetupCompleted.getValue(context) && !FeatureFlags2.isEnabled(context, R.bool.feature_renratro_id)) {
         legacy = true;
      } else {
         legacy = false;
      }

      return legacy;
   }

   /**
    * Needs all three: setup completed, Renratro ID setup completed and the feature flag on. If any
    * one is missing, this returns false.
    */
   public static boolean isRenratroIdActive(@NonNull Context context) {
      boolean setupCompleted = (Boolean)DeviceSetting.SetupCompleted.getValue(context);
      boolean active = true;
      // XOR with true negates the value, so setupPending is true exactly when setup has not
      // completed.
      boolean setupPending = setupCompleted ^ true;
      boolean renratroIdPending = !(Boolean)DeviceSetting.RenratroIdSetupCompleted.getValue(context);
      if (setupPending || renratroIdPending || !FeatureFlags2.isEnabled(context, R.bool.feature_renratro_id)) {
         active = false;
      }

      return active;
   }

   /**
    * The carrier checks compare the build's carrier_id string resource with a CarrierName value,
    * ignoring case, so the carrier is fixed by the build rather than read from the SIM.
    */
   public static boolean isAttCarrier(@NonNull Context context) {
      return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Att.toString());
   }

   public static boolean isCricketCarrier(@NonNull Context context) {
      return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Cricket.toString());
   }

   public static boolean isAffCarrier(@NonNull Context context) {
      return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Aff.toString());
   }

   public static boolean isSprintCarrier(@NonNull Context context) {
      return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Sprint.toString());
   }

   public static boolean isDeviceSecure(@NonNull Context context) {
      // "keyguard" is the Context.KEYGUARD_SERVICE name; when no such service is returned, the
      // device counts as not secure.
      KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService("keyguard");
      boolean secure;
      if (keyguardManager == null) {
         secure = false;
      } else {
         secure = keyguardManager.isDeviceSecure();
      }

      return secure;
   }

   /**
    * The app's own passcode lock falls back on the device's lock screen, so it is offered only on
    * a device secured with a PIN, pattern, password or biometric.
    */
   public static boolean isSecureAppAvailable(@NonNull Context context) {
      return isDeviceSecure(context);
   }

   /**
    * Chat with an expert is offered where the build's feature_expert_chat flag is on. The chat
    * itself runs in the support app, or on the web when isWebChatEnabled.
    */
   public static boolean isExpertChatEnabled(@NonNull Context context) {
      return FeatureFlags2.isEnabled(context, R.bool.feature_expert_chat);
   }

   /**
    * These single-flag checks read only the boolean resource flag through FeatureFlags2; unlike
    * the login and onboarding checks further down, no runtime tweak takes part.
    */
   public static boolean isWebChatEnabled(@NonNull Context context) {
      return FeatureFlags2.isEnabled(context, R.bool.feature_web_chat);
   }

   public static boolean isHomePlusUpsellEnabled(@NonNull Context context) {
      return FeatureFlags2.isEnabled(context, R.bool.feature_home_plus_upsell);
   }

   /**
    * True when the build's font family has a medium weight; screens then use it, rather than
    * bold, for emphasis.
    */
   public static boolean isMediumFontEnabled(@NonNull Context context) {
      return FeatureFlags2.isEnabled(context, R.bool.feature_medium_font);
   }

   /**
    * The region checks compare the device's country with the country codes the build lists, so
    * a build decides where its region-bound rows are shown.
    */
   public static boolean isPrimaryRegion(@NonNull Context context) {
      // List.contains matches exactly and is case-sensitive, so the listed codes must be upper
      // case to match what getRegionCountry returns. Example: a list holding "us" never matches
      // the returned "US".
      return Arrays.asList(context.getResources().getStringArray(R.array.primary_region_countries)).contains(getRegionCountry(context));
   }

   /**
    * Regions whose law gives users privacy rights over their data, where the privacy rights page
    * is linked.
    */
   public static boolean isPrivacyRightsRegion(@NonNull Context context) {
      // Uses the same exact-match lookup as isPrimaryRegion, against a separate country list.
      return Arrays.asList(context.getResources().getStringArray(R.array.privacy_rights_region_countries)).contains(getRegionCountry(context));
   }

   /**
    * The upper-case ISO country code of the SIM, or of the mobile network when the SIM gives
    * none, or of the default locale on a device without either. Example: "US".
    */
   public static String getRegionCountry(@NonNull Context context) {
      // Without a telephony service, both telephony lookups are skipped and the locale decides.
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String country = null;
      if (telephonyManager != null) {
         country = telephonyManager.getSimCountryIso();
         if (TextUtils.isEmpty(country)) {
            // The SIM country is empty when no SIM is present, so the network country is tried
            // next.
            country = telephonyManager.getNetworkCountryIso();
         }
      }

      if (TextUtils.isEmpty(country)) {
         // The default locale's country can itself be empty; the method then returns "", not null.
         country = Locale.getDefault().getCountry();
      }

      // Locale.US makes the upper-casing independent of the user's locale, so a Turkish default
      // locale, for example, cannot turn an "i" into a dotted capital.
      return country.toUpperCase(Locale.US);
   }

   /**
    * Fetches the feedback prompt of the Give feedback screen, which the server keeps under that
    * screen's name, and shows it in a FeedbackDialog over the given activity. Offline, the
    * no-network popup is shown instead. A failed fetch is only logged, and the prompt is not
    * shown once the activity is finishing.
    */
   public static void openFeedback(@NonNull Context context) {
      // The dialog needs an activity window, so any other context is refused with a warning before
      // anything is fetched.
      if (!(context instanceof Activity)) {
         log.warn("Feedback needs an activity to show in");
         return;
      }

      // The network check runs first, so no background task is started while offline.
      if (!ConnectivityUtils.isConnected(context)) {
         showNoNetworkPopup(context);
         return;
      }

      Activity activity = (Activity)context;
      // The enum's toString is the id passed to getFeedback. The task below is started on
      // THREAD_POOL_EXECUTOR, so it runs beside other AsyncTasks instead of waiting behind them on
      // the default serial executor.
      String feedbackId = UIEventScreen.GiveFeedback.toString();
      (new AsyncTask<Void, Void, Feedback>() {
         // Runs on a pool thread, which keeps the AlbumApi network call off the main thread. An
         // IOException becomes null, and onPostExecute treats null as nothing to show.
         public Feedback doInBackground(Void... params) {
            try {
               return (new AlbumApi(activity.getApplicationContext())).getFeedback(feedbackId);
            } catch (IOException e) {
               log.error("Unable to load feedback %s", e, feedbackId);
               return null;
            }
         }

         // Runs on the main thread after the fetch, where showing a dialog is allowed.
         public void onPostExecute(Feedback feedback) {
            if (feedback != null && !activity.isFinishing()) {
               (new FeedbackDialog(activity, feedback, UIView.GiveFeedback, UIEventScreen.GiveFeedback, null, null)).show();
            }
         }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   /**
    * Whether a feedback prompt may be shown at a milestone (see ScreenLauncher.launch). The server
    * keeps the prompts for signed-in accounts, so setup has to be complete, and fetching one needs
    * a network.
    */
   public static boolean isPromptEnabled(@NonNull Context context) {
      return (Boolean)DeviceSetting.SetupCompleted.getValue(context) && ConnectivityUtils.isConnected(context);
   }

   /**
    * Whether the throwback store of an old version is recreated empty on upgrade instead of
    * migrated. With server throwbacks on, the server sends the throwbacks again, so the old local
    * rows are not carried over. The runtime flag defaults to off.
    */
   public static boolean shouldResetOnUpgrade(@NonNull Context context) {
      return FeatureFlags.getBooleanTweak(FeatureFlags.ENABLE_SERVER_THROWBACK_KEY, false);
   }

   public static boolean isFacebookLoginEnabled(Context context) {
      boolean featureEnabled = FeatureFlags2.isEnabled(context, R.bool.feature_facebook_login);
      // Both the boolean resource flag and the runtime tweak must be on. The tweak defaults to
      // true, so it can only switch off a login the build allows; it cannot switch one on.
      boolean flagEnabled = FeatureFlags.getBooleanTweak(FeatureFlags.ENABLE_FACEBOOK_LOGIN_KEY, true);
      boolean enabled;
      if (featureEnabled && flagEnabled) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public static boolean isMomOnboardingEnabled(Context context) {
      boolean featureEnabled = FeatureFlags2.isEnabled(context, R.bool.feature_mom_onboarding);
      // Follows the same rule as the login check: the resource flag must be on, and the tweak,
      // true by default, can only turn onboarding off.
      boolean flagEnabled = FeatureFlags.getBooleanTweak(FeatureFlags.ENABLE_MOM_ONBOARDING_KEY, true);
      boolean enabled;
      if (featureEnabled && flagEnabled) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public static boolean isNewUser(@NonNull Context context) {
      // Calling equals on the literal means a null setting value gives false instead of an
      // exception; any value other than "New" counts as an existing user.
      return "New".equals(DeviceSetting.NewUser.getValue(context));
   }

   /**
    * Starts DeviceSetupTask on the shared pool executor and returns at once; this method gives the
    * caller no result or completion signal.
    */
   public static void runBackgroundTask(@NonNull Context context) {
      (new DeviceSetupTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   public static void showNoNetworkPopup(@NonNull Context context) {
      // Both finish extras are false, and the error is tracked on every call, unlike
      // showNoNetworkPopupOnce.
      showPopup(context, R.drawable.ic_popup_no_wifi, com.renratro.android.mediabackup.vault.R.string.no_network_header, com.renratro.android.mediabackup.vault.R.string.no_network_message, false, false);
      AnalyticsTracker2.trackError(context, UIView.NetworkUnavailable, null);
   }

   public static void showNoNetworkPopupOnce(@NonNull Context context) {
      ExploreSettings settings = ExploreSettings.getInstance();
      // The shown flag is set before the popup starts, so later calls show and track nothing for
      // as long as ExploreSettings keeps the flag. This variant passes true for both finish
      // extras, where showNoNetworkPopup passes false.
      if (!settings.isNoNetworkPopupShown()) {
         settings.setNoNetworkPopupShown(true);
         showPopup(context, R.drawable.ic_popup_no_wifi, com.renratro.android.mediabackup.vault.R.string.no_network_header, com.renratro.android.mediabackup.vault.R.string.no_network_message, true, true);
         AnalyticsTracker2.trackError(context, UIView.NetworkUnavailable, null);
      }

   }

   /**
    * timeDuration is in milliseconds; hours are not wrapped, while minutes and seconds are taken
    * modulo 60. Example: 3,725,000 ms gives 1 h, 62 min mod 60 = 2 and 3,725 s mod 60 = 5, so
    * "01:02:05"; 125,000 ms gives "02:05".
    */
   public static String formatDuration(MediaFile file) {
      long hours = TimeUnit.MILLISECONDS.toHours(file.timeDuration);
      long minutes = TimeUnit.MILLISECONDS.toMinutes(file.timeDuration) % TimeUnit.HOURS.toMinutes(1L);
      long seconds = TimeUnit.MILLISECONDS.toSeconds(file.timeDuration) % TimeUnit.MINUTES.toSeconds(1L);
      String formatted;
      // The hours field appears only from one full hour on; 100 hours or more print with three or
      // more digits, since %02d only pads.
      if (hours > 0L) {
         // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
         formatted = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
      } else {
         formatted = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
      }

      return formatted;
   }

   /**
    * Resolves the header and message strings here, so PopupActivity receives text rather than
    * resource ids; formatArgs fill placeholders in the message only. The icon is passed as its
    * resource id.
    */
   public static void showPopup(@NonNull Context context, int iconId, int headerId, int messageId, boolean finishOnWifiConnected, boolean finishOnSyncStart, Object... formatArgs) {
      Intent intent = new Intent(context, PopupActivity.class);
      // So the popup can be started from a non-Activity context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The extra keys are plain strings, so the receiving activity has to read exactly these
      // names.
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityIconId", iconId);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessageHeader", context.getString(headerId));
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessage", context.getString(messageId, formatArgs));
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnWifiConnected", finishOnWifiConnected);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnSyncStart", finishOnSyncStart);
      context.startActivity(intent);
   }

   /**
    * String.replace is literal, while the replaceAll patterns are regular expressions anchored
    * with ^ and $ to the start or end of the whole text. Examples: "null,Paris" gives "Paris",
    * "Paris,null" gives "Paris", "null" and "null,null" give "", and "a,null,b" stays unchanged.
    */
   public static String removeNullPlaceholders(@NonNull String text) {
      return text.replace("null,null", "").replaceAll("^null,", "").replaceAll(",null$", "").replaceAll("^null$", "");
   }

   public static boolean isAvailableMediaFile(MediaFile file) {
      boolean available;
      // A null or trashed file is unavailable. A pending file counts only when it is already on
      // the device, and a file that is not pending counts whether it is on the device or not.
      if (file != null && !file.isTrashed() && (!file.isPending() || file.isOnDevice())) {
         available = true;
      } else {
         available = false;
      }

      return available;
   }

   public static boolean isPaidPlan(@NonNull Context context) {
      boolean paid;
      // Builds for the two carriers checked here never count as paid, whatever the plan name says.
      if (!isAffCarrier(context) && !isCricketCarrier(context)) {
         String planName = (String)DeviceSetting.PlanName.getValue(context);
         // A null plan name is unpaid. Otherwise, any of the four markers appearing anywhere in
         // the name, as a case-sensitive substring, makes the plan unpaid. Example: "Premium 100
         // GB" is paid, and "Free 5 GB" is not.
         if (planName != null && !planName.contains("Free") && !planName.contains("Non") && !planName.contains("Tier 1") && !planName.contains("Repair Program")) {
            paid = true;
         } else {
            paid = false;
         }
      } else {
         paid = false;
      }

      return paid;
   }

   /**
    * True when the unified account's plan comes through the carrier, which the contract shows by
    * naming the carrier's service code (soc). Accounts set up any other way have no such contract.
    */
   public static boolean isCarrierProvisioned(@NonNull Context context) {
      UnifiedAccountContract contract = (UnifiedAccountContract)UnifiedAccountSetting.Contract.getValue();
      return contract != null && !TextUtils.isEmpty(contract.soc);
   }

   /**
    * Nothing runs before setup completes. The context comes from the service locator, so callers
    * need not pass one.
    */
   public static void startPostSetupWork() {
      Context context = (Context)ServiceLocator2.getInstance().get("AppContext");
      if ((Boolean)DeviceSetting.SetupCompleted.getValue(context)) {
         // Media is refreshed only when hasBackupStarted is true or the first file scan is done.
         if (hasBackupStarted() || (Boolean)FileSyncSetting.FirstScanDone.getValue(context)) {
            MediaGalleryFragment.refreshMedia(context);
         }

         FavoriteManager.getInstance().load();
         if (FeatureFlags2.isEnabled(context, R.bool.feature_album)) {
            AlbumSyncService.enqueueAlbumSync(Objects.requireNonNull(context));
         }

         if (FeatureFlags2.isEnabled(context, R.bool.feature_face_tagging)) {
            FaceTaggingDataService.enqueueFaceDataPrefetch();
         }

         // These two prefetches are queued on every call once setup is complete, unlike album sync
         // and face data, which each need their flag.
         PreFetchOptimizeDataService.enqueueOptimizePrefetch();
         PreFetchExploreDataService.enqueueExplorePrefetch();
      }

   }

   /**
    * A new SimpleDateFormat is built on each call from the resource pattern and the default
    * locale, so no formatter instance is shared between threads. fileCreationDate is read as epoch
    * milliseconds, the unit Date(long) takes.
    */
   public static String formatFileDate(@NonNull Context context, @NonNull MediaFile file) {
      return (new SimpleDateFormat(context.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_date_format), Locale.getDefault())).format(new Date(file.fileCreationDate));
   }

   public static int getNavigationBarHeight(Activity activity) {
      DisplayMetrics metrics = new DisplayMetrics();
      Display display = activity.getWindowManager().getDefaultDisplay();
      // The real height includes system decoration. It is copied out before getMetrics runs,
      // because getMetrics overwrites the same DisplayMetrics object.
      display.getRealMetrics(metrics);
      int realHeight = metrics.heightPixels;
      display.getMetrics(metrics);
      // The difference is the vertical space getMetrics leaves out. Example: a real height of
      // 2,400 px and an app height of 2,280 px give 120.
      return realHeight - metrics.heightPixels;
   }

   /**
    * Before setup, the welcome screen depends on the flags, with Renratro ID checked first. The
    * upgrade check runs last and overrides any choice. It also clears SetupCompleted and
    * UserAuthenticated, so the next call picks a welcome screen. The filter API is requested only
    * when the main screen opens without an upgrade.
    */
   public static void navigateToMainOrWelcome(@NonNull Context context, boolean clearTop) {
      // Defaults to the main activity class registered for sync_main_activity; the branches below
      // only replace it.
      Object activityClass = ActivityLocator.getInstance().findClass(com.renratro.android.mediabackup.vault.R.id.sync_main_activity);
      boolean setupCompleted = (Boolean)DeviceSetting.SetupCompleted.getValue(context);
      boolean callFilterApi = false;
      boolean openingMain = false;
      if (!setupCompleted) {
         // A unified account the device already holds is continued by single sign-on.
         if (FeatureFlags2.isEnabled(context, R.bool.feature_cognito_provisioning)
               && !TextUtils.isEmpty(UnifiedAccountSetting.AccountId.getValue())
               && !TextUtils.isEmpty(UnifiedAccountSetting.CustomerId.getValue())
               && !TextUtils.isEmpty(DeviceSetting.EmailAddress.getValue(context))) {
            // The checks run in order, so when the single-sign-on conditions are met and the ID
            // flag is also on, the single-sign-on activity wins.
            activityClass = CognitoSsoSignInActivity.class;
         } else if (FeatureFlags2.isEnabled(context, R.bool.feature_renratro_id)) {
            activityClass = RenratroIdWelcomeActivity.class;
         } else if (FeatureFlags2.isEnabled(context, R.bool.feature_mom_onboarding)) {
            activityClass = WelcomeActivity.class;
         } else {
            activityClass = LegacyWelcomeActivity.class;
         }
      } else {
         openingMain = true;
      }

      // The upgrade check requires SetupCompleted, so this branch only ever replaces the main
      // screen, never a welcome screen, and it leaves callFilterApi false.
      if (isRenratroIdUpgradeNeeded(context)) {
         activityClass = RenratroIdAccountUpgradeActivity.class;
         log.debug("navigateToMainOrWelcomeActivity setupComplete is false");
         // The upgrade check is read before these two settings are cleared. Once they are cleared,
         // isPromptEnabled, startPostSetupWork and the account-state checks treat the device as
         // not set up until setup completes again.
         DeviceSetting.UserAuthenticated.setValue(context, false);
         DeviceSetting.SetupCompleted.setValue(context, false);
      } else {
         callFilterApi = openingMain;
      }

      // The located class arrives as an Object and is cast to a raw Class for the Intent.
      Intent intent = new Intent(context, (Class)activityClass);
      if (clearTop) {
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }

      // The extra is always present: false for every welcome, sign-in or upgrade screen, and true
      // only for the main screen without an upgrade.
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", callFilterApi);
      context.startActivity(intent);
   }

   /**
    * Opens the main activity without the setup and upgrade checks of navigateToMainOrWelcome, with
    * CallFilterApi false, then finishes the calling activity so it leaves the back stack.
    */
   public static void navigateToMain(@NonNull Activity activity, boolean clearTop) {
      Object activityClass = ActivityLocator.getInstance().findClass(com.renratro.android.mediabackup.vault.R.id.sync_main_activity);
      Intent intent = new Intent(activity, (Class)activityClass);
      if (clearTop) {
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }

      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", false);
      activity.startActivity(intent);
      activity.finish();
   }

   public static int dpToPx(Context context, float dp) {
      // The result is truncated, not rounded. Example: 1.5 dp at density 1.5 gives 2 px.
      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
   }

   /**
    * Any exception, such as one for a missing package name, yields -1 as the fallback value.
    */
   public static int getAppVersionCode(Context context) {
      try {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Only stores the switch value and records the click, with the on or off view, for the given
    * screen.
    */
   public static void setAppLockEnabled(@NonNull Context context, boolean enabled, @NonNull UIEventScreen screen) {
      UISetting.SecureAppSwitch.setValue(context, enabled);
      UIView view;
      if (enabled) {
         view = UIView.EnableAppLock;
      } else {
         view = UIView.DisableAppLock;
      }

      AnalyticsTracker2.trackClick(context, view, screen);
   }

   /**
    * The field starts hidden. Each click reads the current transformation to decide the direction,
    * swaps it, sets the label to the opposite action, and puts the cursor back at the end of the
    * text.
    */
   public static void bindPasswordToggle(EditText passwordField, TextView toggleView) {
      passwordField.setTransformationMethod(new PasswordTransformationMethod());
      toggleView.setOnClickListener(clicked -> {
         boolean hidden = passwordField.getTransformationMethod() instanceof PasswordTransformationMethod;
         passwordField.setTransformationMethod(hidden ? new SingleLineTransformationMethod() : new PasswordTransformationMethod());
         toggleView.setText(hidden ? com.renratro.android.mediabackup.vault.R.string.sign_in_password_hide : com.renratro.android.mediabackup.vault.R.string.sign_in_password_show);
         passwordField.setSelection(passwordField.getText().length());
      });
   }

   /**
    * Only afterTextChanged runs the action, once per edit. A null action is allowed and makes the
    * watcher do nothing.
    */
   public static void addAfterTextChangedListener(EditText editText, Runnable action) {
      editText.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
            Runnable runnable = action;
            if (runnable != null) {
               runnable.run();
            }

         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
         }
      });
   }

   /**
    * setAnimationListener replaces any listener the animation already had, and only the start
    * event runs the action; a null action is allowed.
    */
   public static void setAnimationStartListener(Animation animation, Runnable action) {
      animation.setAnimationListener(new Animation.AnimationListener() {
         public void onAnimationEnd(Animation ended) {
         }

         public void onAnimationRepeat(Animation repeated) {
         }

         public void onAnimationStart(Animation started) {
            Runnable runnable = action;
            if (runnable != null) {
               runnable.run();
            }

         }
      });
   }

   // Returns the digits only if they have the expected length, do not start with 0 or 1
   // and are not all the same digit; otherwise null.
   public static String normalizeMdn(Context context, String mdn) {
      Object result;
      // Null or empty input returns null before any digits are stripped.
      if (TextUtils.isEmpty(mdn)) {
         result = null;
      } else {
         // Every non-digit is removed first. Example with a length of 10: "(212) 555-0199" becomes
         // "2125550199", which passes all checks and is returned.
         String digits = mdn.replaceAll("[^0-9]", "");
         int maxLength = context.getResources().getInteger(R.integer.mdn_length_max);
         if (digits.length() == maxLength && digits.charAt(0) != '0' && digits.charAt(0) != '1') {
            // The loop returns at the first digit that differs from the first one. Finishing the
            // loop means all digits match, so "2222222222" gives null.
            for(int index = 1; index < maxLength; ++index) {
               char first = digits.charAt(0);
               if (digits.charAt(index) != first) {
                  return digits;
               }
            }

            result = null;
         } else {
            result = null;
         }
      }

      return (String)result;
   }

   public static void setFileSizeText(@NonNull Context context, long size, @NonNull TextView valueView, @NonNull TextView unitView) {
      // Non-positive sizes show "0" with the GB unit. Under 1,048,576 bytes the value is in KB,
      // under 1,048,576,000 bytes (1,000 × 1,048,576) it is in MB, and from there on it is in GB,
      // each formatted with "#,##0.0" and RoundingMode.FLOOR. Example: 5,000,000 bytes takes the
      // MB branch.
      if (size > 0L) {
         if (size < 1048576000L) {
            if (size < 1048576L) {
               valueView.setText(ByteFormatter.formatKb(size, "#,##0.0", RoundingMode.FLOOR, false));
               unitView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.kb));
            } else {
               valueView.setText(ByteFormatter.formatMb(size, "#,##0.0", RoundingMode.FLOOR, false));
               unitView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.mb));
            }
         } else {
            valueView.setText(ByteFormatter.format(size, "#,##0.0", RoundingMode.FLOOR, false));
            unitView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
         }
      } else {
         valueView.setText("0");
         unitView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
      }

   }

   public static String formatFileSize(@NonNull Context context, long size) {
      // Unlike setFileSizeText there is no KB step: anything from 1 byte up to just below
      // 1,048,576,000 bytes is given in MB. The unit string is appended right after the number,
      // with no separator added here.
      StringBuilder builder = new StringBuilder();
      if (size > 0L) {
         if (size < 1048576000L) {
            builder.append(ByteFormatter.formatMb(size, "#,##0.0", RoundingMode.FLOOR, false));
            builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.mb));
         } else {
            builder.append(ByteFormatter.format(size, "#,##0.0", RoundingMode.FLOOR, false));
            builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
         }
      } else {
         builder.append("0");
         builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
      }

      return builder.toString();
   }

   public static boolean isValidIndex(@NonNull List list, int index) {
      boolean valid;
      // For an empty list, every index returns false.
      if (index >= 0 && index < list.size()) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }

   public static long totalFileSize(@NonNull List<MediaFile> files) {
      long total = 0L;

      MediaFile file;
      // The sum happens in the loop update, which runs after each body, so every file is added
      // exactly once; an empty list gives 0.
      for(Iterator iterator = files.iterator(); iterator.hasNext(); total += file.fileSize) {
         file = (MediaFile)iterator.next();
      }

      return total;
   }

   /**
    * Display.getSize gives the app's display height, and the visible frame's bottom moves up while
    * the keyboard covers the window. Example: a height of 2,280 px with a frame bottom of 1,500
    * gives 780.
    */
   public static int getKeyboardHeight(@NonNull Activity activity, View view) {
      Point size = new Point();
      Display display = activity.getWindowManager().getDefaultDisplay();
      display.getSize(size);
      Rect visibleFrame = new Rect();
      view.getWindowVisibleDisplayFrame(visibleFrame);
      int screenHeight = size.y;
      return screenHeight - visibleFrame.bottom;
   }

   public static String formatLocationTag(@NonNull Context context, String tag, String value) {
      // For the location tag only, the last comma and everything after it are dropped before the
      // null cleanup. Example: "Paris,Ile-de-France,France" gives "Paris,Ile-de-France", and
      // "null,France" gives "null", which the cleanup turns into "".
      if (tag.equals(context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_location)) && value.contains(",")) {
         value = value.substring(0, value.lastIndexOf(","));
      }

      return removeNullPlaceholders(value);
   }

   public static void openExploreItem(Context context, ExploreItem item, String source) {
      boolean showItem;
      // The labeled block sets showItem to true only for an item that has file ids and is not a
      // placeholder; every other item opens the group screen.
      label19: {
         if (item.hasFileIds()) {
            boolean placeHolder = item.isPlaceHolder;
            showItem = true;
            if (!placeHolder) {
               break label19;
            }
         }

         showItem = false;
      }

      Intent intent = new Intent(context, showItem ? ExploreItemActivity.class : ExploreGroupActivity.class);
      if (showItem) {
         // The item is handed over through a static setter before startActivity, so the target
         // activity can read it when it starts; it is not put in the Intent.
         ExploreItemActivity.setExploreItem(item);
      } else {
         ExploreGroupActivity.setExploreItem(item);
      }

      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);
      // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
   }

   public static void openPeopleItem(Context context, Persona persona, String source) {
      Intent intent = new Intent(context, ExplorePeopleItemActivity.class);
      // As with explore items, the persona is set statically before the activity starts.
      ExplorePeopleItemActivity.setCurrentPersona(persona);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
   }

   public static boolean hasBackupStarted() {
      Context context = (Context)ServiceLocator2.getInstance().get("AppContext");
      boolean newUserBackedUp;
      // A new user counts once the first backup is done; any other user counts once the account's
      // file records have been fetched.
      if (isNewUser(context) && (Boolean)FileSyncSetting.FirstBackupDone.getValue(context)) {
         newUserBackedUp = true;
      } else {
         newUserBackedUp = false;
      }

      boolean recordsFetched;
      if (!isNewUser(context) && (Boolean)FileSyncSetting.AccountFileRecordsFetched.getValue(context)) {
         recordsFetched = true;
      } else {
         recordsFetched = false;
      }

      // newUserBackedUp is reused to hold the result, which is true when either case holds.
      if (!newUserBackedUp && !recordsFetched) {
         newUserBackedUp = false;
      } else {
         newUserBackedUp = true;
      }

      return newUserBackedUp;
   }

   public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
      Bitmap bitmap;
      // With both sizes positive, the first decode only reads the dimensions (inJustDecodeBounds),
      // those set the sample size, and the second decode reads the pixels at that size. A zero or
      // negative size decodes the file at full size.
      if (reqWidth > 0 && reqHeight > 0) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(path, options);
         options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
         options.inJustDecodeBounds = false;
         bitmap = BitmapFactory.decodeFile(path, options);
      } else {
         bitmap = BitmapFactory.decodeFile(path);
      }

      // A file that cannot be decoded returns null before any EXIF read.
      if (bitmap == null) {
         return null;
      } else {
         ExifInterface exif;
         try {
            exif = new ExifInterface(path);
         } catch (Exception e) {
            // If the EXIF data can't be read, the decoded bitmap is returned unrotated.
            return bitmap;
         }

         // EXIF orientations 3, 6 and 8 mean a clockwise rotation of 180, 90 and 270 degrees. A
         // missing tag gives 0, and 0, 1 and the mirrored values fall to the default, which leaves
         // the bitmap unrotated.
         int orientation = exif.getAttributeInt("Orientation", 0);
         float degrees;
         switch(orientation) {
         case 3:
            degrees = 180.0F;
            break;
         case 6:
            degrees = 90.0F;
            break;
         case 8:
            degrees = 270.0F;
            break;
         default:
            degrees = 0.0F;
         }

         if (degrees == 0.0F) {
            return bitmap;
         } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // createBitmap with the rotation matrix returns a new bitmap, with width and height
            // swapped for 90 and 270 degrees; filtering is on for the resample.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
         }
      }
   }

   // Largest power of two that keeps both half dimensions at or above the requested size.
   public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      // Returns 1 when neither side exceeds the request. Otherwise the loop doubles the size while
      // both halves divided by it stay at or above the request, and stops at the first size where
      // they don't. Example, 4000×3000 to 1000×1000: at 1 the halves 2000 and 1500 pass; at 2 they
      // give 1000 and 750, which fails, so 2 is returned and the decode gives 2000×1500.
      int height = options.outHeight;
      int width = options.outWidth;
      int sampleSize = 1;
      if (height > reqHeight || width > reqWidth) {
         int halfHeight = height / 2;
         int halfWidth = width / 2;

         for(; halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth; sampleSize *= 2) {
         }
      }

      return sampleSize;
   }
}
