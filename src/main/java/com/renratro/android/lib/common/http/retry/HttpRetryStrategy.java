/*
 * Serializable settings for a retry: the processor name, start delay, interval bounds, backoff
 * multiplier, randomization factor, total time limit and a blocking-retry option. HttpRetry reads
 * maxElapsedTime and HttpRetryService reads the start delay and processor name. A Builder creates
 * instances, starting the multiplier at 2.0 and checking the field ranges in build().
 */
package com.renratro.android.lib.common.http.retry;

import java.io.Serializable;
import java.util.Map;

public final class HttpRetryStrategy implements Serializable {

    public static final long serialVersionUID = 4150354578391805950L;

    /**
     * Values are Serializable so they can be stored along with the serialized strategy.
     */
    public Map<String, Serializable> extras;
    public String processor;
    public long startDelay;
    public long initialInterval;
    public long maxInterval;
    public double backoffMultiplier;
    public double randomizationFactor;
    public long maxElapsedTime;
    public boolean blockingRetry;
    public long blockingRetryDelay;

    public final double getBackoffMultiplier() {
        return backoffMultiplier;
    }

    public final long getBlockingRetryDelay() {
        return blockingRetryDelay;
    }

    public final Map<String, Serializable> getExtras() {
        return extras;
    }

    public final long getInitialInterval() {
        return initialInterval;
    }

    public final long getMaxElapsedTime() {
        return maxElapsedTime;
    }

    public final long getMaxInterval() {
        return maxInterval;
    }

    public final String getProcessor() {
        return processor;
    }

    public final double getRandomizationFactor() {
        return randomizationFactor;
    }

    public final long getStartDelay() {
        return startDelay;
    }

    public final boolean isBlockingRetry() {
        return blockingRetry;
    }

    public static final class Builder {

        /**
         * The builder edits this single instance and build() returns it as is, so setter calls
         * made after build() change the strategy that was already returned.
         */
        public final HttpRetryStrategy strategy;

        /**
         * Initialize builder.
         */
        public Builder() {
            strategy = new HttpRetryStrategy();
            // Defaults to doubling the interval on each backoff step; every other field starts at
            // zero, false or null.
            strategy.backoffMultiplier = 2.0D;
        }

        public final Builder setBlockingRetry(boolean blocking) {
            strategy.blockingRetry = blocking;
            return this;
        }

        public final Builder setBlockingRetryDelay(long delay) {
            strategy.blockingRetryDelay = delay;
            return this;
        }

        public final Builder setRandomizationFactor(double randomizationFactor) {
            strategy.randomizationFactor = randomizationFactor;
            return this;
        }

        /**
         * Validates and builds an {@link HttpRetryStrategy}
         *
         * @return The newly configured {@link HttpRetryStrategy}
         */
        public final HttpRetryStrategy build() {
            // The allowed range is 0 inclusive to 1 exclusive: 0.5 passes, while 1.0 and -0.1
            // throw.
            if (strategy.randomizationFactor < 0 || strategy.randomizationFactor >= 1) {
                throw new IllegalStateException("Randomization factor must be between 0 and 1");
            }

            // A blocking retry's delay must lie between 0 and 30000 ms, both inclusive.
            if (strategy.blockingRetry) {
                if (strategy.blockingRetryDelay < 0) {
                    throw new IllegalStateException("Blocking delay must be greater than 0");
                }

                if (strategy.blockingRetryDelay > 30000) {
                    throw new IllegalStateException("Blocking delay must be 30 seconds or less");
                }

                // A blocking retry without a processor gets a fresh strategy that copies only the
                // three blocking-related fields. Its other fields keep field defaults, so its
                // backoffMultiplier is 0.0, not 2.0.
                if (strategy.processor == null) {
                    final HttpRetryStrategy blocking = new HttpRetryStrategy();
                    blocking.blockingRetry = strategy.blockingRetry;
                    blocking.blockingRetryDelay = strategy.blockingRetryDelay;
                    blocking.randomizationFactor = strategy.randomizationFactor;
                    return blocking;
                }
            }

            // Non-blocking strategies, and blocking ones that do name a processor, must pass all
            // the checks below.
            if (strategy.processor == null) {
                throw new IllegalStateException("Processor must not be null unless this is a blocking retry");
            }

            if (strategy.initialInterval <= 0) {
                throw new IllegalStateException("Initial interval must be greater than 0");
            }

            if (strategy.maxInterval <= 0) {
                throw new IllegalStateException("Max interval must be greater than 0");
            }

            // Equal initial and max intervals are allowed.
            if (strategy.initialInterval > strategy.maxInterval) {
                throw new IllegalStateException("Initial interval must be lower than max interval");
            }

            if (strategy.maxElapsedTime <= 0) {
                throw new IllegalStateException("Max elapsed time must be greater than 0");
            }

            // A start delay of 0 means the first attempt waits one initial interval; for example,
            // an initialInterval of 5000 sets startDelay to 5000. Any nonzero value, including a
            // negative one, is kept.
            if (strategy.startDelay == 0) {
                strategy.startDelay = strategy.initialInterval;
            }

            return strategy;
        }

    }
}
