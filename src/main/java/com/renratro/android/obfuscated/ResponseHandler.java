/*
 * Handles HTTP responses for callers of HttpResponseHandler: every error response ends in an
 * exception, and a success yields null.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.http.ServerUnavailableException;
import com.renratro.android.home.rest.HttpStatusException;

import java.io.IOException;
import java.io.InputStream;

public class ResponseHandler<T> implements HttpResponseHandler<T>
{
    @Override
    public T handleError(int responseCode, Header[] headers, InputStream responseBody) throws IOException
    {
        // The server-unavailable check runs first, so that case is raised as its own exception
        // type. Any other error status becomes an HttpStatusException that carries the code.
        ServerUnavailableException serverUnavailableEx = ServerUnavailableDetector.detect(responseCode, headers);
        if (serverUnavailableEx != null)
        {
            throw serverUnavailableEx;
        }
        throw new HttpStatusException(responseCode);
    }

    @Override
    public T handleSuccess(int responseCode, Header[] headers, InputStream responseBody) throws IOException
    {
        // The response body is not read here; the result is always null.
        return null;
    }
}
