/*
 * Boots the process: onCreate initialises shared singletons, logging, routing, sign-on
 * configuration, people-profile state and background-job settings in a fixed order before any
 * activity runs. Most of the setup lives in small final methods. They register classes or values
 * with process-wide registries (ActivityLocator, ServiceLocator, ObservableLocator,
 * ListenerRegistry), which are looked up by resource id or name. Stored settings decide which
 * one-time steps run. A ServiceLocatorInitializer is started early and finished last, bracketing
 * all other setup.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.log.appender.ConsoleAppender;
import com.renratro.android.lib.log.appender.RollingFileAppender;
import com.renratro.android.mediabackup.log.CrashlyticsAppender;
import com.renratro.android.mediabackup.vault.activity.LegacyWelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.SplashActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotificationSetting;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProfileUpdateJobService;
import com.renratro.android.mediabackup.vault.service.SyncJobService;
import com.renratro.android.obfuscated.ObservableLocator;
import com.renratro.android.obfuscated.AppComponentInitializer;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.ListenerRegistry;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.EventLogger;
import com.renratro.android.obfuscated.MixpanelManager;
import com.renratro.android.obfuscated.CognitoConfig;
import com.renratro.android.obfuscated.StartupTasks;
import com.renratro.android.mediabackup.vault.service.RenratroIdRefreshTokenService;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.MediaScannerConfigProvider;
import com.renratro.android.obfuscated.UnifiedSingleSignOnProvider;
import com.renratro.android.obfuscated.LogLevelProvider;
import com.renratro.android.obfuscated.AppContextProvider;
import com.renratro.android.obfuscated.ServiceLocatorInitializer;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.AppResetHandler;
import com.renratro.android.obfuscated.AppUpgradeHandler;
import com.renratro.android.obfuscated.MediaScanner;
import com.renratro.android.obfuscated.ConfigManager;
import com.renratro.android.obfuscated.SyncProgressObserver;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.ActivityLocator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class Application extends android.app.Application {

    /**
     * Maps resource ids to the screens and services they launch. Some ids share a target: two
     * resolve to LegacyWelcomeActivity and two to MainActivity, so callers choose by id, not by
     * class.
     */
    public final void registerRoutes() {
        ActivityLocator.getInstance().register(R.id.default_launch_screen, SplashActivity.class);
        ActivityLocator.getInstance().register(R.id.login_screen, LegacyWelcomeActivity.class);
        ActivityLocator.getInstance().register(R.id.sync_main_activity, MainActivity.class);
        ActivityLocator.getInstance().register(R.id.sync_service, SyncJobService.class);
        ActivityLocator.getInstance().register(R.id.app_reset_handler, AppResetHandler.class);
        ActivityLocator.getInstance().register(R.id.app_reset_screen, LegacyWelcomeActivity.class);
        ActivityLocator.getInstance().register(R.id.permission_request_dialog, MainActivity.class);
        ActivityLocator.getInstance().register(R.id.id_token_fresher, RenratroIdRefreshTokenService.class);
    }

    /**
     * Does nothing unless the feature_cognito_provisioning flag is on. When it is on,
     * CognitoConfig is initialised before its values are set from string resources, and only then
     * is UnifiedSingleSignOnProvider registered under its name; with the flag off, lookups of that
     * name find no registration here.
     */
    public final void setupCognito() {
        if (FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_cognito_provisioning)) {
            CognitoConfig.init(this);
            CognitoConfig.setApiKey(getString(R.string.api_key));
            // The carrier id resource is upper-cased before use, whatever case it is stored in.
            CognitoConfig.setCarrierId(getString(R.string.carrier_id).toUpperCase());
            CognitoConfig.setAppName(getString(R.string.app_name_cognito));
            CognitoConfig.setAuthenticationUrl(getString(R.string.api_cognito_authentication_url));
            CognitoConfig.setSsoKey(getString(R.string.cognito_sso_key));
            CognitoConfig.setAuthRefreshUrl(getString(R.string.api_cognito_auth_refresh_url));

            ServiceLocator.getInstance().register("UnifiedSingleSignOnProvider", UnifiedSingleSignOnProvider.class);
        }
    }

    public final void initDependencies() {
        FileDatabase.init(this);
    }

    public final void setCrashlyticsUserId() {
        // The account id is attached to crash reports only once device setup has completed; before
        // that, reports carry no user id.
        boolean setupCompleted = (Boolean) DeviceSetting.SetupCompleted.getValue(this);
        if (setupCompleted) {
            FirebaseCrashlytics.getInstance().setUserId((String) DeviceSetting.AccountId.getValue(this));
        }
    }

    /**
     * The level read from LogLevelProvider is set before the three appenders (rolling file,
     * console, crash reporter) are added.
     */
    public final void initLogging() {
        Level level = LogLevelProvider.getLevel();
        com.renratro.android.lib.log.LoggerFactory.getInstance().setLevel(level);
        com.renratro.android.lib.log.LoggerFactory.getInstance().addAppender(new RollingFileAppender());
        com.renratro.android.lib.log.LoggerFactory.getInstance().addAppender(new ConsoleAppender());
        com.renratro.android.lib.log.LoggerFactory.getInstance().addAppender(new CrashlyticsAppender());

        // Written through android.util.Log directly, so this line reaches the platform log without
        // going through the appenders just added.
        Log.d(Application.class.getSimpleName(), "Logging at level: " + com.renratro.android.lib.log.LoggerFactory.getInstance().getLevel().toString());
    }

    /**
     * Brings the analytics people profile up to date in one of three ways. An unregistered install
     * registers a profile. A registered install identifies the device once, guarded by
     * ResetPeopleProfileDone, and refreshes profile properties on every launch. The update job is
     * scheduled and the upgrade handler is added on every launch, whichever branch ran.
     */
    public final void initMixpanel() {
        if (!(Boolean) MixpanelNotificationSetting.MixpanelRegistered.getValue(Application.this)) {
            MixpanelManager.registerPeopleProfile(Application.this);
        } else {
            if (!(Boolean) MixpanelNotificationSetting.ResetPeopleProfileDone.getValue(Application.this)) {
                MixpanelManager.identifyDevice(Application.this);
                // Marked done straight after identifyDevice, so later launches go directly to the
                // refresh.
                MixpanelNotificationSetting.ResetPeopleProfileDone.setValue(Application.this, true);
            }

            MixpanelManager.refreshPeopleProperties(Application.this);
        }
        MixpanelProfileUpdateJobService.schedule(Application.this);
        ListenerRegistry.getInstance().addListener(R.id.app_upgrade_handler, new AppUpgradeHandler());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only activities that MixpanelManager judges regular can open a pending
                // notification.
                if (!MixpanelManager.isRegularActivity(activity)) {
                    return;
                }
                String notificationId = (String) MixpanelNotificationSetting.LastNotificationId.getValue(activity);
                // Proceeds only if an id was stored and the notification is still flagged unseen;
                // a null id or a missing cache entry leaves everything unchanged.
                if (notificationId != null
                        && (Boolean) MixpanelNotificationSetting.HasUnseenNotification.getValue(activity)) {
                    try {
                        MixpanelNotification notification =
                                new NotificationCache(activity).getNotification(notificationId);
                        if (notification != null) {
                            Intent intent = MixpanelManager.buildNotificationIntent(activity, notification, true);
                            // The badge is cleared before the launch is attempted, so it is
                            // cleared even when the intent is null or no activity can handle it.
                            MixpanelManager.clearUnseenBadge(activity);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        // no activity to handle notification
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                DeviceSetting.IsApplicationInBackground.setValue(activity, false);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // When switching between activities, the old one pauses before the new one
                // resumes, so the flag is briefly true and ends false; it stays true only while no
                // activity is resumed.
                DeviceSetting.IsApplicationInBackground.setValue(activity, true);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public final void registerSyncProgressObservable() {
        ObservableLocator.getInstance().putView(R.id.sync_progress_observable, new SyncProgressObserver(this));
    }

    public final void configureFileSyncThreads() {
        // Copies the thread count from an integer resource into the stored setting on every
        // launch, overwriting any earlier value.
        FileSyncSetting.FileOperationThreadCount.setValue(this, getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.file_upload_thread_count));
    }

    public final void initBackgroundJobs() {
        MediaScanner.setConfig(new MediaScannerConfigProvider(this).getConfig());
    }

    public final void reportUiEvents() {
        // Passes the UIEvent values in AnalyticsTracker2.trackedEvents to EventLogger by their
        // string names, as the event types it treats as non-background; the list is presized to
        // the array length.
        List<String> eventList = new ArrayList<>(AnalyticsTracker2.trackedEvents.length);

        for (UIEvent event : AnalyticsTracker2.trackedEvents) {
            eventList.add(event.toString());
        }

        EventLogger.setNonBackgroundEventTypes(eventList);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppContextProvider.init(this);
        // LogLevelProvider must be initialised before initLogging reads its level.
        LogLevelProvider.init(this);

        new AppComponentInitializer().initialize(this);

        // Kept in a local variable so the same instance can finish initialisation at the end of
        // onCreate, after every other step.
        ServiceLocatorInitializer serviceLocatorInitializer = new ServiceLocatorInitializer();
        serviceLocatorInitializer.initialize(this);

        ConfigManager.setRClass(R.class);

        initDependencies();
        initLogging();
        setCrashlyticsUserId();

        registerRoutes();
        registerSyncProgressObservable();
        configureFileSyncThreads();
        setupCognito();
        initMixpanel();
        initBackgroundJobs();
        reportUiEvents();

        StartupTasks.run();

        Paper.init(this);

        // Observes the process lifecycle, so ON_START and ON_STOP fire once per foreground or
        // background transition of the whole app, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));

        serviceLocatorInitializer.finishInitialization(this);
    }
}
