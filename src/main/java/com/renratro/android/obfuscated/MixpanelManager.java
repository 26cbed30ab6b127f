/*
 * Static helpers that push device, account and UTM data into a Mixpanel client as people-profile
 * properties and super properties, and that turn in-app takeover messages into notifications and
 * launch intents. registerPeopleProfile runs once per install, guarded by the MixpanelRegistered
 * setting. It identifies the device, registers base properties and, if setup is already complete,
 * calls updatePeopleProfile, which needs a stored user id. refreshPeopleProperties and formatSizes
 * also copy their values into the static sharedProperties map. parseNotification builds a popup
 * notification from the first button's URL-decoded JSON, and buildNotificationIntent picks the
 * activity or view intent for a notification's display source.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.PopupActivity;
import com.renratro.android.mediabackup.vault.activity.SplashActivity;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotificationSetting;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelPopupActivity;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProfileUpdateService;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProperties;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelPropertiesObsolete;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelWebViewActivity;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

import com.mixpanel.android.mpmetrics.InAppButton;
import com.mixpanel.android.mpmetrics.TakeoverInAppNotification;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager {
    public static Logger log = LoggerFactory.getLogger(MixpanelManager.class);
    /**
     * Process-wide map filled by refreshPeopleProperties and formatSizes; a later put of the same
     * key replaces the earlier value, and nothing in this class removes entries.
     */
    public static HashMap<String, Object> sharedProperties = new HashMap<>(60);

    @NonNull
    public static MixpanelApi getMixpanel(@NonNull Context context) {
        // Each call asks MixpanelApi.getInstance again with the token from the mixpanel_token
        // string resource; no instance is kept in a field here.
        return MixpanelApi.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    /**
     * Enrolls this install in the A/B experiments running for it on the Mixpanel dashboard; the
     * remote "joinmixpanelexperiments" command asks for this.
     */
    public static void joinExperiments(@NonNull Context context) {
        getMixpanel(context).getPeople().joinExperimentIfAvailable();
    }

    /**
     * Returns zero to four entries under display keys, skipping any UTM setting that is null or
     * empty; for example, with only the source stored the result is {"UTM Source": value}. A
     * non-String setting value would throw ClassCastException at the cast.
     */
    public static HashMap<String, String> getUtmParams(@NonNull Context context) {
        HashMap<String, String> utmParams = new HashMap<>(4);
        String utmCampaign = (String) DeviceSetting.UtmCampaign.getValue(context);
        if (!TextUtils.isEmpty(utmCampaign)) {
            utmParams.put("UTM Campaign", utmCampaign);
        }

        String utmContent = (String) DeviceSetting.UtmContent.getValue(context);
        if (!TextUtils.isEmpty(utmContent)) {
            utmParams.put("UTM Content", utmContent);
        }

        String utmSource = (String) DeviceSetting.UtmSource.getValue(context);
        if (!TextUtils.isEmpty(utmSource)) {
            utmParams.put("UTM Source", utmSource);
        }

        String utmVariant = (String) DeviceSetting.UtmVariant.getValue(context);
        if (!TextUtils.isEmpty(utmVariant)) {
            utmParams.put("UTM Variant", utmVariant);
        }
        return utmParams;
    }

    public static void identifyDevice(@NonNull Context context) {
        getMixpanel(context).getPeople().identify((String) DeviceSetting.DeviceUniqueId.getValue(context));
        // Runs after identify so that the property clearing and refresh in setupPeopleProfile
        // apply to the profile just identified by DeviceUniqueId.
        setupPeopleProfile(context);
    }

    public static void setupPeopleProfile(@NonNull Context context) {
        MixpanelApi.MixpanelPeople peopleProfile = getMixpanel(context).getPeople();
        // Previously stored property names are handed straight to unsetAll
        peopleProfile.getPropertyNames(peopleProfile::unsetAll);

        // This second lookup only serves as a trigger: its result is ignored, and the SetupManager
        // singleton is refreshed when the callback runs.
        peopleProfile.getPropertyNames(result -> SetupManager.getInstance().refresh());
    }

    /**
     * Three steps: the unseen flag is cleared, an UpdateBadge local broadcast lets listeners
     * redraw the badge, and the posted Mixpanel notification is cancelled by its tag and id.
     */
    public static void clearUnseenBadge(@NonNull Context context) {
        MixpanelNotificationSetting.HasUnseenNotification.setValue(context, false);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge"));

        NotificationManager notificationManager = (NotificationManager) SystemServiceProvider.getSystemService(context, Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationIds.TAG, R.id.notification_mp_notification);
    }

    public static void updatePeopleProfile(@NonNull Context context) {
        String userId = (String) DeviceSetting.User.getValue(context);
        // Without a user id no properties are sent and no job is enqueued.
        if (userId == null) {
            log.debug("[FB] User account not yet created!!");
            return;
        }

        MixpanelApi mixpanel = getMixpanel(context);
        Map<String, Object> data = new HashMap<>(4);
        // The four base properties are always put, even when a setting returns null.
        data.put(MixpanelProperties.AccountId.toString(), DeviceSetting.AccountId.getValue(context));
        data.put(MixpanelProperties.DeviceId.toString(), DeviceSetting.DeviceId.getValue(context));
        data.put(MixpanelProperties.ExternalReferenceId.toString(), DeviceSetting.ExternalReferenceId.getValue(context));
        data.put(MixpanelProperties.SubscriptionType.toString(), DeviceSetting.PlanName.getValue(context));

        // The five identity properties are added only when the provisioning flag is on and
        // RenratroIdSetupCompleted is false. refreshPeopleProperties adds the same keys under the
        // opposite condition. The Boolean cast unboxes, so a null setting would throw
        // NullPointerException.
        if (FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_cognito_provisioning) && !((Boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context))) {
            data.put(MixpanelProperties.AnchorId.toString(), DeviceSetting.AnchorId.getValue(context));
            data.put(MixpanelProperties.CustomerId.toString(), DeviceSetting.CustomerId.getValue(context));
            data.put(MixpanelProperties.AssetId.toString(), DeviceSetting.AssetId.getValue(context));
            data.put(MixpanelProperties.UniversalId.toString(), DeviceSetting.UniversalId.getValue(context));
            data.put(MixpanelProperties.ApplicationId.toString(), DeviceSetting.ApplicationId.getValue(context));
        }

        // The same map becomes both super properties, which are attached to later events, and
        // people-profile values.
        mixpanel.registerSuperPropertiesMap(data);

        MixpanelApi.MixpanelPeople peopleProfile = mixpanel.getPeople();
        peopleProfile.setMap(data);

        AnalyticsTracker.dispatchEvents(context);

        // Queues MixpanelProfileUpdateService under the fixed job id taken from JobSchedulerIds.
        JobIntentService.enqueueWork(context, MixpanelProfileUpdateService.class, JobSchedulerIds.MixpanelProfileUpdateService.getJobId(), new Intent(context, MixpanelProfileUpdateService.class));
    }

    public static void refreshPeopleProperties(@NonNull Context context) {
        MixpanelApi mixpanel = getMixpanel(context);
        // Every obsolete people property is unset, then ten obsolete keys are removed from the
        // JSONObject returned by getSuperProperties.
        for (MixpanelPropertiesObsolete property : MixpanelPropertiesObsolete.values()) {
            mixpanel.getPeople().unset(property.toString());
        }
        JSONObject superProperties = mixpanel.getSuperProperties();
        superProperties.remove(MixpanelPropertiesObsolete.AnchorId.toString());
        superProperties.remove(MixpanelPropertiesObsolete.ApplicationId.toString());
        superProperties.remove(MixpanelPropertiesObsolete.AssetId.toString());
        superProperties.remove(MixpanelPropertiesObsolete.CustomerId.toString());
        superProperties.remove(MixpanelPropertiesObsolete.UniversalId.toString());
        superProperties.remove(MixpanelPropertiesObsolete.CarrierName.toString());
        superProperties.remove(MixpanelPropertiesObsolete.AppName.toString());
        superProperties.remove(MixpanelPropertiesObsolete.PackageName.toString());
        superProperties.remove(MixpanelPropertiesObsolete.AndroidAppInActive.toString());
        superProperties.remove(MixpanelPropertiesObsolete.AndroidAppStandbyBucket.toString());

        // Capacity 9 matches the largest case: 2 entries always, 2 more after setup, and 5
        // identity entries, giving 2 + 2 + 5 = 9.
        Map<String, Object> properties = new HashMap<>(9);
        String supportAppPackageName = context.getString(R.string.home_app_package_name);
        properties.put(MixpanelProperties.IsSupportAppInstalled.toString(), AppLauncher.isAppInstalled(context, supportAppPackageName));
        properties.put(MixpanelProperties.IsMediaPermissionEnabled.toString(), PermissionChecker.hasStoragePermission(context));

        boolean isSetupCompleted = (boolean) DeviceSetting.SetupCompleted.getValue(context);
        if (isSetupCompleted) {
            // Cellular backup counts as enabled only when the connection type is exactly Any.
            boolean isCellularBackupEnabled = SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any;
            boolean isNotificationPermissionEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

            properties.put(MixpanelProperties.IsCellularBackupEnabled.toString(), isCellularBackupEnabled);
            properties.put(MixpanelProperties.IsNotificationPermissionEnabled.toString(), isNotificationPermissionEnabled);

            // Identity keys are sent here only when the flag is on and RenratroIdSetupCompleted is
            // true.
            if (FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_cognito_provisioning) && (boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context)) {
                properties.put(MixpanelProperties.AnchorId.toString(), DeviceSetting.AnchorId.getValue(context));
                properties.put(MixpanelProperties.CustomerId.toString(), DeviceSetting.CustomerId.getValue(context));
                properties.put(MixpanelProperties.AssetId.toString(), DeviceSetting.AssetId.getValue(context));
                properties.put(MixpanelProperties.UniversalId.toString(), DeviceSetting.UniversalId.getValue(context));
                properties.put(MixpanelProperties.ApplicationId.toString(), DeviceSetting.ApplicationId.getValue(context));
            }
        }

        // save for later use
        sharedProperties.putAll(properties);

        MixpanelApi.MixpanelPeople peopleProfile = mixpanel.getPeople();
        peopleProfile.setMap(properties);

        // Flushes so that the property changes are sent now instead of at the library's next
        // batch.
        mixpanel.flush();
    }

    /**
     * Registration can run only once. An early return on the registered flag or on a null
     * DeviceUniqueId leaves the flag unchanged, so a call that hit a null id can retry later.
     */
    public static void registerPeopleProfile(@NonNull Context context) {
        if ((boolean) MixpanelNotificationSetting.MixpanelRegistered.getValue(context)) {
            // Already registered
            return;
        }

        log.info("Registering device to mixpanel people profile");

        String uniqueDeviceId = (String) DeviceSetting.DeviceUniqueId.getValue(context);
        if (uniqueDeviceId == null) {
            log.info("DeviceUniqueId is null and mixpanel registration failed.");
            return;
        }

        MixpanelApi mixpanel = getMixpanel(context);
        // The id is set on both the main instance and, through identifyDevice, on the people
        // profile.
        mixpanel.identify(uniqueDeviceId);

        identifyDevice(context);

        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Minute precision in UTC, giving the shape yyyy-MM-ddTHH:mmZ with seconds dropped;
        // Locale.US keeps the digits ASCII.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(tz);
        String nowAsISO = df.format(new Date());

        mixpanel.getPeople().set("$created", nowAsISO); // set $created as user profile creation date in UTC

        Map<String, Object> properties = new HashMap<>(7);
        properties.put(MixpanelProperties.UniqueId.toString(), uniqueDeviceId);
        // The form factor comes from the isTablet bool resource, which is chosen by resource
        // qualifiers.
        properties.put(MixpanelProperties.FormFactor.toString(), context.getResources().getBoolean(com.renratro.android.mediabackup.vault.cricket.R.bool.isTablet) ? "Tablet" : "Mobile");
        properties.put(MixpanelProperties.SimCompatible.toString(), DeviceIds.hasCellularPhone(context));
        // The carrier id is upper-cased, the same casing that updateCarrierId writes.
        properties.put(MixpanelProperties.CarrierId.toString(), context.getString(R.string.carrier_id).toUpperCase());
        properties.put("category", "Device");
        properties.put(MixpanelProperties.AppName.toString(), context.getString(R.string.app_name));
        properties.put(MixpanelProperties.PackageName.toString(), context.getPackageName());

        // "category" is registered only as a super property. It is removed before the people
        // update, and the UTM parameters go only to the people profile.
        mixpanel.registerSuperPropertiesMap(properties);
        properties.remove("category");
        properties.putAll(getUtmParams(context));

        MixpanelApi.MixpanelPeople peopleProfile = mixpanel.getPeople();
        peopleProfile.setMap(properties);

        boolean isSetupCompleted = (Boolean) DeviceSetting.SetupCompleted.getValue(context);
        // Setup finished before registration, so the account properties that updatePeopleProfile
        // sends are added now.
        if (isSetupCompleted) {
            log.info("User already provisioned but hasn't setup the mixpanel properties, setting up now..");
            updatePeopleProfile(context);
        }

        // The flag is set last, only after every step above has run.
        MixpanelNotificationSetting.MixpanelRegistered.setValue(context, true);
    }

    public static void migratePeopleProfile(@NonNull Context context) {
        int obsoletePeopleProfileVersion = (int) MixpanelNotificationSetting.ObsoletePeopleProfileVersion.getValue(context);

        // Versions 1 and below unset two obsolete properties and store 2; at 2 or higher nothing
        // happens, so the migration runs at most once.
        if (obsoletePeopleProfileVersion <= 1) {
            MixpanelApi mixpanel = getMixpanel(context);
            MixpanelApi.MixpanelPeople peopleProfile = mixpanel.getPeople();

            peopleProfile.unset(MixpanelPropertiesObsolete.AndroidAppStandbyBucket.toString());
            peopleProfile.unset(MixpanelPropertiesObsolete.AndroidAppInActive.toString());

            MixpanelNotificationSetting.ObsoletePeopleProfileVersion.setValue(context, 2);
            mixpanel.flush();
        }
    }

    /**
     * Updates the carrier id and subscription type on the people profile and the super properties.
     */
    public static void updateCarrierId(@NonNull Context context) {
        // Nothing is sent before registration. Any exception, including a JSONException from put,
        // is logged and swallowed.
        if ((boolean) MixpanelNotificationSetting.MixpanelRegistered.getValue(context)) {
            try {
                String carrierId = context.getString(R.string.carrier_id);

                MixpanelApi mixpanel = getMixpanel(context);
                MixpanelApi.MixpanelPeople peopleProfile = mixpanel.getPeople();

                String carrierIdValue = carrierId.toUpperCase();
                peopleProfile.set(MixpanelProperties.CarrierId.toString(), carrierIdValue);
                // Reads, modifies and re-registers the super properties so that the other
                // registered keys are kept.
                JSONObject superProperties = mixpanel.getSuperProperties();
                superProperties.put(MixpanelProperties.CarrierId.toString(), carrierIdValue);
                mixpanel.registerSuperProperties(superProperties);

                String subscriptionType = (String) DeviceSetting.PlanName.getValue(context);
                // The subscription type is written only when PlanName is non-null; the super
                // properties are read again before the second put.
                if (subscriptionType != null) {
                    mixpanel.getPeople().set(MixpanelProperties.SubscriptionType.toString(), subscriptionType);

                    superProperties = mixpanel.getSuperProperties();
                    superProperties.put(MixpanelProperties.SubscriptionType.toString(), subscriptionType);
                    mixpanel.registerSuperProperties(superProperties);
                }

                mixpanel.flush();
            } catch (Exception e) {
                log.error("Unable to update mixpanel people profile" + e);
            }
        }
    }

    @Nullable
    public static Intent buildNotificationIntent(@NonNull Context context, @NonNull MixpanelNotification notification, boolean showFromApp) {
        Intent intent = null;
        String url = notification.url;
        if (url != null && notification.displaySource == MixpanelNotification.DisplaySource.WebView) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null && scheme.startsWith("http")) {
                intent = new Intent(context, MixpanelWebViewActivity.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(uri);
        } else if (url != null && notification.displaySource == MixpanelNotification.DisplaySource.App) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else if (notification.displaySource == MixpanelNotification.DisplaySource.Popup) {
            if (showFromApp) {
                intent = new Intent(context, MixpanelPopupActivity.class);
            } else {
                PackageManager packageManager = context.getPackageManager();
                // getLaunchIntentForPackage can return null, in which case the method returns null
                // without adding extras.
                intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            }
        } else if (url != null && notification.displaySource == MixpanelNotification.DisplaySource.OpenScreen) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
        } else {
            // Did not match one of the supported intent sources.
            return null;
        }

        if (intent != null) {
            Bundle bundle = new Bundle(2);
            // The launch flag and the notification are wrapped in one Bundle stored under a single
            // extra key.
            bundle.putBoolean("com.renratro.android.mediabackup.vault.mixpanel.extra.LaunchFromApp", showFromApp);
            bundle.putParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);

            // setFlags replaces any flags already on the intent; NEW_TASK allows starting it from
            // a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle", bundle);
        }
        return intent;
    }

    public static boolean isRegularActivity(@NonNull Activity activity) {
        // Returns false for the splash, the generic popup and the two Mixpanel activities, and
        // true for every other activity.
        return !(activity instanceof PopupActivity) && !(activity instanceof SplashActivity) && !(activity instanceof MixpanelPopupActivity) && !(activity instanceof MixpanelWebViewActivity);
    }

    /**
     * Only the first button is read. Its CTA URL is URL-decoded and parsed as a JSON object, and a
     * missing button, a decode or parse failure, or a missing key returns null. Title, body and
     * image come from the takeover. The result is always a Popup display source on the InApp
     * channel.
     */
    public static MixpanelNotification parseNotification(TakeoverInAppNotification pendingNotification) {
        InAppButton pd = pendingNotification.getButton(0);
        Map<String, Object> pushDataMap = new HashMap<>();
        MixpanelNotification notification = new MixpanelNotification();
        if (pd != null) {
            String jsonString = null;
            try {
                jsonString = URLDecoder.decode(pd.getCtaUrl(), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                log.warn("Unsupported Encoding Exception: " + ex.toString());
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<?> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    // JSON object keys are strings, so the cast holds for every key the iterator
                    // yields.
                    String key = (String) keys.next();
                    pushDataMap.put(key, jsonObject.get(key));
                }
            } catch (JSONException ex) {
                log.warn("Error Parsing JSON: " + ex.toString());
                return null;
            }
            // All three keys have to be in the payload; if one is missing, null is returned.
            if (pushDataMap.get("campaignName") == null || pushDataMap.get("category") == null || pushDataMap.get("cta_url") == null) {
                log.warn("Missing keys in push data");
                return null;
            }
            // campaignName, category and cta_url are each converted with toString, so non-string
            // JSON values become their text form.
            notification.campaignName = pushDataMap.get("campaignName").toString();
            notification.title = pendingNotification.getTitle();
            notification.message = pendingNotification.getBody();
            notification.category = pushDataMap.get("category").toString();
            notification.popupImageUrl = pendingNotification.getImageUrl();
            notification.popupButtonText = pd.getText();
            notification.popupButtonValue = pushDataMap.get("cta_url").toString();
            notification.displaySource = MixpanelNotification.DisplaySource.Popup;
            notification.channel = MixpanelNotification.ChannelSource.InApp.toString();
        } else {
            return null;
        }
        return notification;
    }

    /**
     * Keys and values are paired by index, and unequal lengths return null. A key containing
     * "(GB)" has its value converted by ByteFormatter.toGigabytes, while other values are kept as
     * decimal strings; for example, "Count" with 42 gives "42". A repeated key keeps the value at
     * the later index.
     */
    public static HashMap<String, String> formatSizes(@NonNull String[] keys, @NonNull long[] values) {
        if (keys.length != values.length) {
            log.debug("Error: keys and values have different counts.");
            return null;
        }
        HashMap<String, String> sizes = new HashMap<>(keys.length);

        for (int i = 0; i < keys.length; i++) {
            // Keys marked "(GB)" get their value converted to gigabytes
            String element;
            if (keys[i].contains("(GB)")) {
                element = String.valueOf(ByteFormatter.toGigabytes(values[i]));
            } else {
                element = String.valueOf(values[i]);
            }
            sizes.put(keys[i], element);
        }

        // The results are also merged into sharedProperties, replacing earlier values for the same
        // keys.
        sharedProperties.putAll(sizes);
        return sizes;

    }
}
