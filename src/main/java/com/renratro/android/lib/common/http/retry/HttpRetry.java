/*
 * Serializable record of one pending retry: its id, start and last-attempt times, current
 * interval, scheduled flag and the strategy that governs it. Equality and hashing use retryId
 * alone, so two records with the same id count as the same retry. Cancel and reschedule hand this
 * object to the RetryScheduler singleton.
 */
package com.renratro.android.lib.common.http.retry;

import com.renratro.android.obfuscated.RetryScheduler;

import java.io.Serializable;

public class HttpRetry implements Serializable {

    public static final long serialVersionUID = 5002117443710376875L;

    public String retryId;
    public long lastTime;
    public long startTime;
    public long interval;
    public boolean scheduled;
    public HttpRetryStrategy strategy;

    public void cancel() {
        RetryScheduler.getInstance().cancel(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || HttpRetry.class != o.getClass()) {
            return false;
        }
        HttpRetry httpRetry = (HttpRetry) o;

        // retryId must be non-null; otherwise both equals and hashCode throw NullPointerException.
        return retryId.equals(httpRetry.retryId);
    }

    public final long getInterval() {
        return interval;
    }

    public final long getLastTime() {
        return lastTime;
    }

    public final String getRetryId() {
        return retryId;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final HttpRetryStrategy getStrategy() {
        return strategy;
    }

    @Override
    public int hashCode() {
        return retryId.hashCode();
    }

    /**
     * Reschedules using this retry's own strategy.
     */
    public void reschedule() {
        reschedule(strategy);
    }

    /**
     * The retry stays alive only while the time since startTime is strictly below maxElapsedTime.
     * For example, with startTime 1000 and maxElapsedTime 60000, the result is false from now =
     * 61000 on.
     */
    public boolean shouldRetry() {
        return (System.currentTimeMillis() - startTime < strategy.getMaxElapsedTime());
    }

    public void reschedule(HttpRetryStrategy strategy) {
        RetryScheduler.getInstance().reschedule(this, strategy);
    }
}
