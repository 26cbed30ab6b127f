/*
 * Stores, reschedules and lists HTTP retries through one shared RetryEventRecorder. schedule and
 * reschedule fill an HttpRetry's timing fields, save it in the file chosen by createEvent, then
 * call RetryDelayCalculator.start so HttpRetryService picks it up. cancel and remove delete that
 * file, and forEachRetry reads every record back from the directory. The writing methods
 * synchronize on the singleton so saves of the same retry do not interleave; forEachRetry takes no
 * lock.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.util.UUID;

/**
 * Keeps the pending HTTP retries. Each is stored through a RetryEventRecorder, so retries survive
 * the process; scheduling or rescheduling one starts HttpRetryService, which works out when the
 * next is due and runs it then.
 */
public final class RetryScheduler {
    public static final Logger logger = LoggerFactory.getLogger(RetryScheduler.class);

    /**
     * The key HttpRetryService records its retries under; both must use the same.
     */
    public static final String CATEGORY = "httpretry";
    /**
     * Derived from the class name, so the records live in a directory named after HttpRetry.
     */
    public static final String TYPE = HttpRetry.class.getSimpleName();

    public static RetryScheduler instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized RetryScheduler getInstance() {
        if (instance == null) {
            instance = new RetryScheduler();
        }
        return instance;
    }

    /**
     * The recorder keeps no state of its own, so all locking is done on the scheduler.
     */
    public final RetryEventRecorder<HttpRetry> recorder = new RetryEventRecorder<>();

    /**
     * Told of each stored retry, with the file it is stored in.
     */
    public interface RetryListener {
        void onRetry(File file, HttpRetry retry);
    }

    /**
     * Stores a new retry for a request that just failed. Its first run is the strategy's start
     * delay from now, and its interval starts at the strategy's initial interval.
     */
    public synchronized void schedule(@NonNull HttpRetryStrategy strategy) {
        HttpRetry retry = new HttpRetry();
        // A random UUID names the record file, so separate schedules get separate files.
        retry.retryId = UUID.randomUUID().toString();
        retry.startTime = System.currentTimeMillis();
        // lastTime 0 marks a retry that has not run yet; reschedule checks it to pick the initial
        // interval.
        retry.lastTime = 0L;
        retry.interval = strategy.getInitialInterval();
        retry.scheduled = true;
        retry.strategy = strategy;

        logger.debug("HttpRetry... Scheduling retry[%s] for processor: %s", retry.retryId, strategy.getProcessor());
        recorder.save(createEvent(retry), retry);
        // Started after the save, so the service can find the new record when it lists them.
        RetryDelayCalculator.start(AppContextProvider.getAppContext());
    }

    /**
     * Schedules a retry whose run has failed again, one interval after now. After the first run
     * the interval is the initial one; after each later run it is multiplied by the backoff
     * multiplier, up to the strategy's maximum. Example: initial 30 s, multiplier 2, maximum 300
     * s gives waits of 30, 60, 120, 240, 300, 300... seconds.
     */
    public synchronized void reschedule(@NonNull HttpRetry retry, @NonNull HttpRetryStrategy strategy) {
        // On the first failure lastTime is still 0 from schedule, so the interval resets; after
        // that it multiplies, so 240 s times 2 gives 480 s, which the maximum cuts to 300 s.
        if (retry.lastTime == 0L) {
            retry.interval = strategy.getInitialInterval();
        } else {
            // The product is truncated to a long before it is compared with the maximum.
            retry.interval = Math.min(strategy.getMaxInterval(), (long) (retry.interval * strategy.getBackoffMultiplier()));
        }
        // Set after the interval is chosen, so the next call takes the backoff branch.
        retry.lastTime = System.currentTimeMillis();
        retry.scheduled = true;
        retry.strategy = strategy;

        logger.debug("HttpRetry... Rescheduling retry[%s] in %d seconds", retry.retryId, retry.interval / 1000L);
        // Saved under the same retryId, so the earlier state's file is overwritten.
        recorder.save(createEvent(retry), retry);
        RetryDelayCalculator.start(AppContextProvider.getAppContext());
    }

    /**
     * Ends a retry that has succeeded or run out of time.
     */
    public void cancel(@NonNull HttpRetry retry) {
        logger.debug("HttpRetry... Cancelling retry[%s]", retry.retryId);
        remove(retry);
    }

    /**
     * Deletes the stored retry; it is not run again.
     */
    public synchronized void remove(@NonNull HttpRetry retry) {
        File file = recorder.getFile(createEvent(retry));
        // A missing file is not an error; only a failed delete of a file that is present gets
        // logged.
        if (file.exists() && !file.delete()) {
            logger.warn("HttpRetry... Unable to delete retry[%s]", retry.retryId);
        }
    }

    /**
     * Hands every stored retry to the listener, in no particular order. The listener may
     * schedule, reschedule or delete retries meanwhile: the files are listed before the first call.
     * A file that cannot be read is deleted.
     */
    public void forEachRetry(@NonNull RetryListener listener) {
        // An event without retryId, used only to find the directory.
        RetryEvent directoryEvent = new RetryEvent();
        directoryEvent.category = CATEGORY;
        directoryEvent.type = TYPE;
        File[] files = recorder.getDirectory(directoryEvent).listFiles();
        // listFiles gives null when the directory cannot be listed, for example when nothing has
        // been saved yet.
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Half-written records of save are left to it.
            if (!file.isFile() || file.getName().endsWith(".tmp")) {
                continue;
            }
            HttpRetry retry = recorder.load(file);
            // Records without an id or a strategy are treated like unreadable ones and deleted.
            if (retry == null || retry.retryId == null || retry.strategy == null) {
                file.delete();
                continue;
            }
            // No lock is held during the callback, so the listener can call the synchronized
            // methods without waiting on this loop.
            listener.onRetry(file, retry);
        }
    }

    /**
     * Always uses CATEGORY and TYPE, so every retry lands in the one directory that forEachRetry
     * lists.
     */
    @NonNull
    public RetryEvent createEvent(@NonNull HttpRetry retry) {
        RetryEvent event = new RetryEvent();
        event.category = CATEGORY;
        event.type = TYPE;
        event.retryId = retry.retryId;
        return event;
    }
}
