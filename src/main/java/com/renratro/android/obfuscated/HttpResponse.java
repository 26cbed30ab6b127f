/*
 * Response handler that keeps the status, headers and body bytes of every response and turns any
 * non-2xx status into an HttpStatusException carrying that same data. The whole body is read into
 * memory. Setting retryStrategy opts server errors into retry; the executor asks getRetryStrategy
 * before handing the response to handleError.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a response as it came: status, headers and the raw body bytes. An error status is thrown
 * as an HttpStatusException whose body is the same Result, so callers can parse the error body
 * themselves.
 */
public class HttpResponse implements HttpResponseHandler<HttpResponse.Result> {

    /**
     * Retry used when the server fails (5xx); null means no retry.
     */
    public HttpRetryStrategy retryStrategy;

    @Override
    public Result handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        return new Result(statusCode, headers, IoUtils.readBytes(responseStream));
    }

    @Override
    public Result handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        byte[] content;
        // Reading comes first so the exception can carry the error body, for example a JSON error
        // message.
        try {
            content = IoUtils.readBytes(responseStream);
        } catch (IOException e) {
            // An error without a body has no error stream to read.
            content = new byte[0];
        }
        // This method never returns normally; callers find the Result on the exception.
        throw new HttpStatusException(statusCode, new Result(statusCode, headers, content));
    }

    /**
     * A client error (4xx) would fail the same way again, so only server errors are retried.
     */
    @Override
    public HttpRetryStrategy getRetryStrategy(int statusCode, Header[] headers) {
        // For example, 503 returns retryStrategy and 404 returns null.
        return statusCode >= 500 ? retryStrategy : null;
    }

    public static final class Result {
        public final int statusCode;
        public final Header[] headers;
        /**
         * The body bytes, empty when the response had none.
         */
        public final byte[] content;

        public Result(int statusCode, Header[] headers, byte[] content) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.content = content;
        }
    }
}
