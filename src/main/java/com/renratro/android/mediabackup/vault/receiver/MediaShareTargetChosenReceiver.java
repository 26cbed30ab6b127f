/*
 * Reports which app the user picked from a share chooser, together with the files and the screen
 * recorded beforehand. setPendingShare must run before the chooser fires this receiver, because
 * those values sit in static fields and are read only when the broadcast arrives. The chosen
 * package is shown as its app label, or as a generic string when the label cannot be resolved.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.AnalyticsTracker2;

import java.util.List;

public class MediaShareTargetChosenReceiver extends BroadcastReceiver{

    public static Logger logger = LoggerFactory.getLogger(MediaShareTargetChosenReceiver.class);
    /**
     * These fields are static and overwritten by each share, so only the latest share is reported.
     */
    public static List<MediaFile> pendingFiles;
    public static UIEventScreen pendingScreen;

    public static void setPendingShare(List<MediaFile> mediaFiles, UIEventScreen uiEventScreen) {
        pendingFiles = mediaFiles;
        pendingScreen = uiEventScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        logger.info("OnReceive of MediaShareTargetChosenReceiver ");
        ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        String selectedAppName;

        // Nothing is tracked when the broadcast carries no chosen component.
        if (componentName != null) {
            selectedAppName = componentName.getPackageName() != null ? getAppName(context, componentName.getPackageName()) : context.getString(R.string.misc_text);
            AnalyticsTracker2.trackShare(context,selectedAppName, pendingFiles, pendingScreen);
        }
    }

    /**
     * Looks the package up through the application context's PackageManager with no flags; an
     * unknown package is logged and gives the misc_text string.
     */
    public static String getAppName(@NonNull Context context,String selectedPackageName) {

        Context appContext = context.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(selectedPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("MediaShareTargetChosenReceiver Failed to get App name :");
        }
        return appInfo != null ? packageManager.getApplicationLabel(appInfo).toString() : context.getString(R.string.misc_text);
    }

}
