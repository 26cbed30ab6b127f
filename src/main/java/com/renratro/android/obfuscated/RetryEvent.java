/*
 * Plain holder whose three strings become path segments in RetryEventRecorder, in the order
 * category, type, retryId.
 */
package com.renratro.android.obfuscated;

/**
 * The key one stored retry is recorded under: the kind of retry (category and type) and the id of
 * the retry itself.
 */
public class RetryEvent {

    /**
     * The retry mechanism, such as "httpretry".
     */
    public String category;

    /**
     * The class of the retry records, such as "HttpRetry".
     */
    public String type;

    /**
     * The file name of the record; left null when only the directory is needed, as in
     * forEachRetry.
     */
    public String retryId;
}
