/*
 * Sends the user to another installed app, or to that app's store listing when it cannot be
 * started. isAppInstalled asks the package manager only whether the package exists. launchApp
 * falls back to openAppStore when there is no launch intent, and openAppStore falls back from the
 * market scheme to the web listing. Every start adds a new-task flag when the context is not an
 * activity, and a missing handler is logged rather than thrown.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Opens other apps, or this one, by package name: their launch screen when they are installed,
 * otherwise their page in the store.
 */
public final class AppLauncher {
    public static final Logger logger = LoggerFactory.getLogger(AppLauncher.class);

    /**
     * True when the package is installed on the device, whether or not it has a launch screen.
     */
    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; flags 0 ask for
            // no extra details, so this only tests that the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launch screen. A package that is not installed, or has no launch
     * screen, gets its store page instead. Called from services as well, so outside an activity
     * the screen is started in a new task.
     */
    public static void launchApp(@NonNull Context context, @NonNull String packageName) {
        // The package manager returns null both for an absent package and for one with no launcher
        // entry, so this one check sends both cases to the store.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            logger.info("No launch screen for " + packageName + ", opening its store page");
            openAppStore(context, packageName);
            return;
        }

        // Starting an activity from an application or service context requires
        // FLAG_ACTIVITY_NEW_TASK, while an activity context keeps the launched screen in its own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.warn("Unable to launch " + packageName, e);
        }
    }

    /**
     * Opens the package's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void openAppStore(@NonNull Context context, @NonNull String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with its flags kept; only the data changes, to the https
            // listing that a browser can open.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                logger.warn("No store or browser to open " + packageName, ex);
            }
        }
    }
}
