/*
 * Background IntentService that runs stored HTTP retries. Each run first checks the
 * "EnableHttpRetry" config flag; when the flag is off, it unschedules itself and stops. Otherwise
 * it walks the stored retries through RetryScheduler.forEachRetry three times: it deletes expired
 * ones, hands due ones to their named HttpRetryProcessor, and then finds the shortest remaining
 * wait. Waits under 15 minutes are posted to a main-thread Handler that restarts the service, and
 * longer waits are set as an AlarmManager alarm. A 15-second window runs retries that are nearly
 * due now instead of scheduling them.
 */
package com.renratro.android.lib.common.http.retry;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ConfigManager;
import com.renratro.android.obfuscated.HttpRetryProcessor;
import com.renratro.android.obfuscated.ServiceLocator2;
import com.renratro.android.obfuscated.RetryDelayCalculator;
import com.renratro.android.obfuscated.RetryEvent;
import com.renratro.android.obfuscated.RetryEventRecorder;
import com.renratro.android.obfuscated.RetryScheduler;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SystemServiceProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HttpRetryService extends IntentService {

    /**
     * The Handler is static and bound to the main looper, so delayed restarts outlive this service
     * instance, which the IntentService stops after onHandleIntent returns.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Logger logger = LoggerFactory.getLogger(HttpRetryService.class);

    /**
     * Tracks the latest posted runnable, so a new schedule can remove the old one and a fired
     * runnable can tell whether it is still current. The Handler queue keeps the runnable
     * reachable until it runs or is removed.
     */
    public static WeakReference<Runnable> scheduledRunnable;

    public HttpRetryService() {
        super(HttpRetryService.class.getSimpleName());
    }

    /**
     * Builds the record key with category "httpretry" and type "HttpRetry"; processRetry fills in
     * the retry id.
     */
    public final RetryEvent createRetryKey() {

        final RetryEvent eve = new RetryEvent();
        eve.category = "httpretry";
        eve.type = HttpRetry.class.getSimpleName();

        return eve;
    }

    public final void registerRetryListener() {
        RetryScheduler.getInstance().forEachRetry(new RetryScheduler.RetryListener() {
            @Override
            public void onRetry(File file, HttpRetry retry) {

                if (isRetryDue(retry)) {
                    processRetry(retry);
                }
            }
        });
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing config value counts as disabled.
        boolean enabled = ConfigManager.getInstance().getValue("EnableHttpRetry", Boolean.class, false);
        if (!enabled) {
            logger.debug("HttpRetry... Unscheduling HttpRetryService Service.");
            RetryDelayCalculator.unschedule(this);
            return;
        }

        logger.debug("HttpRetry... Starting HttpRetryService Service.");

        // Expired retries are cleared first, then due ones are processed, and only then is the
        // next run scheduled.
        cancelExpiredRetries();

        registerRetryListener();

        scheduleNextRun(this);
    }

    // A retry counts as due when its next run falls within the next 15 seconds.
    public final boolean isRetryDue(HttpRetry retry) {
        // A retry that is not flagged as scheduled is never due.
        if (!retry.scheduled) {
            return false;
        }

        long now = System.currentTimeMillis();
        long when = retry.lastTime;
        long offset = retry.interval;
        // When lastTime is 0 the retry has never run, so its next time is startTime plus the
        // strategy's start delay; otherwise it is lastTime plus interval. For example, with
        // startTime 100000, startDelay 30000 and now 120000, the next time is 130000, only 10000
        // ms ahead, so the retry is due.
        if (when == 0) {
            when = retry.startTime;
            offset = retry.strategy.getStartDelay();
        }

        when += offset;
        // Overdue retries give a negative difference and are also due.
        return (when - now <= TimeUnit.SECONDS.toMillis(15));
    }

    public final void cancelExpiredRetries() {
        RetryScheduler.getInstance().forEachRetry(new RetryScheduler.RetryListener() {
            @Override
            public void onRetry(File file, HttpRetry retry) {

                // Expired retries are removed by deleting their stored file directly.
                if (!retry.shouldRetry()) {
                    HttpRetryStrategy strategy = retry.getStrategy();
                    logger.debug("HttpRetry... Cancelling expired retry[%s] for processor: %s", retry.getRetryId(), strategy.getProcessor());
                    file.delete();
                }
            }
        });
    }

    public final void processRetry(HttpRetry retry) {

        String processor = retry.getStrategy().getProcessor();
        HttpRetryProcessor proc = (HttpRetryProcessor) ServiceLocator.getInstance().getOptional(processor);

        // A retry whose processor cannot be found is removed from the scheduler rather than kept
        // for later.
        if (proc == null) {
            logger.debug("HttpRetry... Processor[%s] is missing, cannot process %s", processor, retry.getRetryId());

            RetryScheduler.getInstance().remove(retry);

            return;
        }

        // The flag is cleared before the processor runs, so isRetryDue and getRemainingDelay skip
        // this retry unless the flag is set again.
        retry.scheduled = false;

        logger.debug("HttpRetry... Processor[%s] will process %s", processor, retry.getRetryId());

        final RetryEvent eve = createRetryKey();
        eve.retryId = retry.getRetryId();

        final RetryEventRecorder<HttpRetry> reco = new RetryEventRecorder<>();
        // The record is saved before process runs, so it exists even if the processor throws.
        reco.save(eve, retry);

        proc.process(retry);

        logger.debug("HttpRetry... Processor[%s] has processed %s", processor, retry.getRetryId());
    }

    public final Long computeNextDelay() {

        // Long.MAX_VALUE marks "no scheduled retry". Each retry's delay is capped by the running
        // value, so the value only shrinks and ends as the minimum.
        final AtomicLong delay = new AtomicLong(Long.MAX_VALUE);

        RetryScheduler.getInstance().forEachRetry(new RetryScheduler.RetryListener() {
            @Override
            public void onRetry(File file, HttpRetry retry) {

                final Long nextDelay = getRemainingDelay(retry, delay.get());

                if (nextDelay != null) {
                    delay.set(nextDelay);
                }
            }
        });

        if (delay.get() == Long.MAX_VALUE) {
            return null;
        }

        // Due retries report 0, which is raised to 15000. For example, retries with delays 0 and
        // 40000 give a minimum of 0, so the next run is 15 seconds away.
        return Math.max(delay.get(), TimeUnit.SECONDS.toMillis(15));

    }

    public final void scheduleNextRun(Context context) {
        Long delay = computeNextDelay();
        if (delay == null) {
            logger.debug("HttpRetry... There are 0 retries to schedule.");
            return;
        }

        if (logger.isDebugEnabled()) {
            // For example, 45000 ms is 0.75 minutes, which is logged as "45 seconds".
            double minutes = delay / 60000.0;

            if (minutes < 1) {
                logger.debug("HttpRetry... Scheduling next run in %d seconds (%d)", delay / 1000, delay);
            } else {
                logger.debug("HttpRetry... Scheduling next run in %.1f minutes (%d)", minutes, delay);
            }
        }

        // 900000 ms is 15 minutes; shorter waits stay in process on the Handler.
        if (delay < 900000) {
            logger.debug("HttpRetry... Scheduled delay is less than 15 minutes, starting Handler");

            // The previous pending restart is removed, so at most one Handler restart is queued.
            Runnable last = scheduledRunnable != null ? scheduledRunnable.get() : null;
            if (last != null) {
                mainHandler.removeCallbacks(last);
                scheduledRunnable = null;
            }

            final Runnable current = new Runnable() {
                @Override
                public void run() {
                    // A runnable fires only if it is still the latest one posted. It restarts
                    // through the application context from the locator because this service
                    // instance may be gone.
                    if (scheduledRunnable != null && scheduledRunnable.get() == this) {
                        logger.debug("HttpRetry... Scheduled handler has been triggered, restarting service");
                        RetryDelayCalculator.start((Context) ServiceLocator2.getInstance().get("AppContext"));
                    }
                }
            };

            mainHandler.postDelayed(current, delay);
            scheduledRunnable = new WeakReference<>(current);

        } else {
            logger.debug("HttpRetry... Scheduled delay will be handled by the AlarmManager");

            Class serviceClass = ServiceLocator.getInstance().findClass("HttpRetryService");
            Intent stateSvc = new Intent(context, serviceClass);
            // A fixed request code with FLAG_UPDATE_CURRENT yields an equal PendingIntent each
            // time, so AlarmManager replaces any earlier alarm instead of adding another.
            PendingIntent pending = PendingIntent.getService(context, -1173257291, stateSvc, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) SystemServiceProvider.getSystemService(context, Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
        }
    }

    /**
     * Returns null for unscheduled retries, 0 when the retry is due within 15 seconds, and
     * otherwise the remaining wait capped at delayCap. For example, 120000 ms remaining with a cap
     * of 60000 returns 60000.
     */
    public final Long getRemainingDelay(HttpRetry retry, long delayCap) {
        if (!retry.scheduled) {
            return null;
        }

        long now = System.currentTimeMillis();
        long when;

        if (retry.lastTime == 0) {
            when = retry.startTime + retry.getStrategy().getStartDelay() - now;
        } else {
            when = retry.lastTime + retry.interval - now;
        }

        if (when <= TimeUnit.SECONDS.toMillis(15)) {
            return 0L;

        } else {
            return Math.min(when, delayCap);
        }
    }

}
