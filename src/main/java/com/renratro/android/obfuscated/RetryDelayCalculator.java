/*
 * Static helpers around HttpRetryService with no state of their own beyond a shared Random. start
 * and unschedule both find the service class through ServiceLocator under the name
 * "HttpRetryService". unschedule clears both places where the service keeps its next run: the
 * handler runnable held in HttpRetryService.scheduledRunnable, and an AlarmManager alarm keyed by
 * ALARM_REQUEST_CODE. computeDelay depends only on its arguments and the random draw.
 */
package com.renratro.android.obfuscated;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renratro.android.lib.common.http.retry.HttpRetryService;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.Random;

/**
 * Times the HTTP retries: starts HttpRetryService, which runs the due retries and schedules its
 * own next run, takes that schedule down again, and randomizes the wait before a blocking retry.
 */
public final class RetryDelayCalculator {

    public static final Logger logger = LoggerFactory.getLogger(RetryDelayCalculator.class);

    /**
     * The request code HttpRetryService sets its alarm with; the alarm can only be cancelled
     * through a PendingIntent with the same code and intent.
     */
    public static final int ALARM_REQUEST_CODE = -1173257291;

    /**
     * One generator shared by every computeDelay call rather than one made per call.
     */
    public static final Random random = new Random();

    /**
     * Only static members; never instantiated.
     */
    private RetryDelayCalculator() {
    }

    /**
     * Starts HttpRetryService, the class registered under "HttpRetryService". While the app is in
     * the background the system may refuse to start a service; the retries then wait for the next
     * start, since they are stored.
     */
    public static void start(@NonNull Context context) {
        // Looked up by name each time; with no class registered nothing is started, and the stored
        // retries wait until the next start.
        Class<?> serviceClass = ServiceLocator.getInstance().findClass("HttpRetryService");
        if (serviceClass == null) {
            logger.warn("HttpRetry... No HttpRetryService registered, retries are not run.");
            return;
        }

        try {
            // Starting a service that is already running delivers another start to that same
            // service.
            context.startService(new Intent(context, serviceClass));
        } catch (IllegalStateException e) {
            logger.warn("HttpRetry... HttpRetryService cannot be started in the background now.", e);
        }
    }

    /**
     * Removes the next run HttpRetryService has scheduled, whether it waits in the main-thread
     * handler (under 15 minutes) or in the AlarmManager.
     */
    public static void unschedule(@NonNull Context context) {
        // scheduledRunnable holds the runnable weakly, so it may already be gone; the field is
        // cleared in either case.
        Runnable scheduled = HttpRetryService.scheduledRunnable != null ? HttpRetryService.scheduledRunnable.get() : null;
        if (scheduled != null) {
            HttpRetryService.mainHandler.removeCallbacks(scheduled);
        }
        HttpRetryService.scheduledRunnable = null;

        // Without the service class the matching PendingIntent cannot be built, so the alarm step
        // is skipped.
        Class<?> serviceClass = ServiceLocator.getInstance().findClass("HttpRetryService");
        if (serviceClass == null) {
            return;
        }
        // FLAG_NO_CREATE gives null when no alarm was ever set, so nothing is created here. The
        // mutability flag is not part of the match; newer systems only insist that one is given.
        PendingIntent pending = PendingIntent.getService(context, ALARM_REQUEST_CODE,
                new Intent(context, serviceClass), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            AlarmManager manager = SystemServiceProvider.getSystemService(context, Context.ALARM_SERVICE);
            // Both the alarm and the PendingIntent are cancelled, so a later FLAG_NO_CREATE lookup
            // finds nothing again.
            manager.cancel(pending);
            pending.cancel();
        }
    }

    /**
     * Spreads a delay at random over delay +/- delay * randomizationFactor, so clients that failed
     * together do not retry together. For example 5000 ms with 0.25 gives 3750 to 6250 ms. A
     * factor of 0 returns the delay unchanged.
     */
    public static long computeDelay(long delay, double randomizationFactor) {
        // With 5000 and 0.25, delta is 1250 and the span is 6250 - 3750 + 1 = 2501; nextDouble is
        // below 1, so the truncated sum runs from 3750 to 6250. A factor above 1 makes minDelay
        // negative, so the result can be below zero.
        double delta = randomizationFactor * delay;
        double minDelay = delay - delta;
        double maxDelay = delay + delta;
        // The +1 makes maxDelay itself reachable once the result is truncated.
        return (long) (minDelay + random.nextDouble() * (maxDelay - minDelay + 1));
    }
}
