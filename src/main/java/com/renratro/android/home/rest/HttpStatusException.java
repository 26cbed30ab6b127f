package com.renratro.android.home.rest;

import com.renratro.android.home.http.ClientProtocolException;

/**
 * Thrown when the server returns an unexpected http status code, optionally with a response body.
 */
public class HttpStatusException extends ClientProtocolException
{

    /**
     * Always set by the two-argument constructor; the body may be null.
     */
    public int mStatus;
    public Object mBody;

    public HttpStatusException(int statusCode)
    {
        this(statusCode, null);
    }

    public <T> T getBody()
    {
        // Unchecked cast; a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) mBody;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public HttpStatusException(int statusCode, Object body)
    {
        // The message holds only the status code, never the body.
        super("Invalid status code receieved from server: " + statusCode);
        mStatus = statusCode;
        mBody = body;
    }

}
