/*
 * Looks through the running services the ActivityManager reports for one whose class and package
 * both match, and reports its state as 1, -1 or 0.
 */
package com.renratro.android.obfuscated;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether one of the app's own services is running, and how.
 */
public final class ServiceChecker {

    /**
     * 1 when the service runs in the foreground, -1 when it runs in the background, 0 when it does
     * not run. The system lists an app's own services to it on every version.
     */
    @SuppressWarnings("deprecation")
    public static int getStatus(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) SystemServiceProvider.getSystemService(context, Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            // No ActivityManager counts as not running, as does a null list below.
            return 0;
        }
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return 0;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // The package is compared too, so a service with the same class name in another
            // package is not counted.
            if (serviceClass.getName().equals(service.service.getClassName())
                    && context.getPackageName().equals(service.service.getPackageName())) {
                return service.foreground ? 1 : -1;
            }
        }
        return 0;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // True for a service in the foreground as well as one in the background.
        return getStatus(context, serviceClass) != 0;
    }

    private ServiceChecker() {
    }
}
