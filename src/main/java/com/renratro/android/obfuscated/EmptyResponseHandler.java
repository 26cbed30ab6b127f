/*
 * Specializes ResponseHandler for Boolean results by overriding only the success branch, which
 * returns true without reading the stream.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;

/**
 * For calls whose answer carries nothing the app reads. A 2xx status gives true and the body is
 * skipped; any other status is thrown by ResponseHandler, so the caller still sees a failure.
 */
public class EmptyResponseHandler extends ResponseHandler<Boolean> {

    @Override
    public Boolean handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        return true;
    }
}
