/*
 * Keeps the time until which the server is left alone in a private preferences file, plus an alarm
 * for that time. markUnavailable and reset are synchronized on the class, so the compare-and-write
 * of the stored time never interleaves with its removal. Both use createRetryIntent, so the alarm
 * one sets is the one the other cancels.
 */
package com.renratro.android.obfuscated;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.receivers.AlarmReceiver;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Remembers that the server asked the app to stay away for a while, and when it may come back.
 * Marking the server unavailable sets an alarm for that time; when it goes off,
 * ServerRetryAlarmHandler resets the state and schedules the sync jobs again.
 */
public final class ServerAvailability {
    public static final Logger logger = LoggerFactory.getLogger(ServerAvailability.class);

    public static final String ACTION_SERVER_UNAVAILABLE_RETRY = "com.renratro.android.home.intent.local.action.ServerUnavailableRetry";

    public static final String PREFERENCES_NAME = ServerAvailability.class.getName();
    public static final String RETRY_TIME_KEY = "RetryTime";

    /**
     * Records that the server may be called again from retryTime, in milliseconds since the
     * epoch, and sets the alarm for it. A later time than the one already recorded replaces it; an
     * earlier one is ignored, so the longest wait asked for is kept.
     */
    public static synchronized void markUnavailable(@NonNull Context context, long retryTime) {
        SharedPreferences preferences = getPreferences(context);
        // With nothing stored, the default 0 lets any positive time through. With 5000 stored, a
        // new 4000 returns here and a new 6000 replaces it.
        if (retryTime <= preferences.getLong(RETRY_TIME_KEY, 0L)) {
            return;
        }
        preferences.edit().putLong(RETRY_TIME_KEY, retryTime).apply();

        // Negative when retryTime is already past.
        logger.info("Server unavailable, retrying in %d seconds", (retryTime - System.currentTimeMillis()) / 1000L);
        // RTC alarms do not wake the device; the broadcast comes once it is awake again. From API
        // 19, set may also deliver somewhat late.
        AlarmManager alarmManager = (AlarmManager) SystemServiceProvider.getSystemService(context, Context.ALARM_SERVICE);
        // The same request code and FLAG_UPDATE_CURRENT keep one pending alarm, moved to the new
        // time.
        alarmManager.set(AlarmManager.RTC, retryTime, createRetryIntent(context));
    }

    /**
     * Forgets the recorded wait and cancels its alarm if it has not gone off yet.
     */
    public static synchronized void reset(@NonNull Context context) {
        // Removing the key puts the stored time back to 0, so the next markUnavailable call is
        // accepted whatever its time.
        getPreferences(context).edit().remove(RETRY_TIME_KEY).apply();
        AlarmManager alarmManager = (AlarmManager) SystemServiceProvider.getSystemService(context, Context.ALARM_SERVICE);
        // cancel matches the equal intent and request code built by createRetryIntent, so it finds
        // the alarm markUnavailable set.
        alarmManager.cancel(createRetryIntent(context));
    }

    /**
     * Request code 0 and one fixed action make every call return the same PendingIntent, updated
     * in place. FLAG_IMMUTABLE exists only from API 23, hence the version check.
     */
    public static PendingIntent createRetryIntent(@NonNull Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(ACTION_SERVER_UNAVAILABLE_RETRY);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public static SharedPreferences getPreferences(@NonNull Context context) {
        // Named after this class's full name; it holds only RetryTime.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
