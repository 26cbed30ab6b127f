/*
 * Turns an HTTP response into a yes/no result: true only for a 2xx status on the success path, and
 * false for every error response. Neither path reads the body.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;

public class BooleanResponseHandler extends ResponseHandler<Boolean> {
    @Override
    public Boolean handleSuccess(int statusCode, Header[] headers, InputStream responseBody) throws IOException {
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public Boolean handleError(int statusCode, Header[] headers, InputStream responseBody) throws IOException {
        return false;
    }
}
