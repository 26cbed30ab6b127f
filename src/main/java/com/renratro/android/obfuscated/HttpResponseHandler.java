/*
 * Contract between HttpRequestExecutor and the code that interprets a response: the executor picks
 * one of the two handle methods by status, and the default methods leave retry off unless a
 * handler overrides them.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an HTTP response into the caller's result. HttpRequestExecutor calls handleSuccess for a
 * 2xx status and handleError for any other; the stream is closed by the executor afterwards.
 */
public interface HttpResponseHandler<T> {

    /**
     * Called for 2xx statuses; whatever it returns is what execute returns.
     */
    T handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException;

    /**
     * The stream is the connection's error stream and may hold no body at all, in which case
     * reading it fails with an IOException.
     */
    T handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException;

    /**
     * The stored retry this request replays, or null for a first attempt, which is the usual case.
     */
    default HttpRetry getRetry() {
        // Returning null marks the call as a new request, not a replay.
        return null;
    }

    /**
     * How to retry a failed response with this status, or null to hand it straight to
     * handleError. Only asked when the EnableHttpRetry config is on.
     */
    default HttpRetryStrategy getRetryStrategy(int statusCode, Header[] headers) throws IOException {
        return null;
    }
}
