/*
 * An IOException that carries the HTTP status code and an optional response body, so callers that
 * handle I/O failures also catch unexpected statuses.
 */
package com.renratro.android.lib.common.http.rest;

import java.io.IOException;

public class HttpStatusException extends IOException {

    public static final long serialVersionUID = -8607370343006215482L;

    public int mStatus;
    public Object mBody;

    public HttpStatusException(int status) {
        this(status, null);
    }

    /**
     * This is an unchecked cast to whatever type the caller expects, so a mismatch surfaces as a
     * ClassCastException at the caller's assignment.
     */
    public <T> T getBody() {
        return (T) mBody;
    }

    public int getStatus() {
        return mStatus;
    }

    public HttpStatusException(int status, Object body) {
        super("Invalid status code received from server: " + status);
        mStatus = status;
        mBody = body;
    }
}
