/*
 * Wraps AndroidX's NotificationManagerCompat check in a static call that needs only a Context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

/**
 * Tells whether the user lets the app post notifications.
 */
public class NotificationHelper {

    /**
     * @return false when the user turned the app's notifications off in the system settings,
     *         or, from Android 13 on, did not grant the notification permission
     */
    public static boolean areNotificationsEnabled(@NonNull Context context) {
        // Nothing is cached here, so each call asks the system again and sees a setting changed
        // meanwhile.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
