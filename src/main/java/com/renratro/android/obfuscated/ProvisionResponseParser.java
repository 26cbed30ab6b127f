/*
 * An error reply is buffered in memory and parsed as a ProvisionResponse. When the body names a
 * status, it is thrown with that response; otherwise the same bytes go on to the inherited error
 * handling.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.rest.HttpStatusException;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads provisioning replies. The server answers a refused request with an error status and a
 * ProvisionResponse whose status says why, so that body is kept on the exception for the
 * provisioning tasks to hand to the screens.
 */
public class ProvisionResponseParser extends ResponseParser<ProvisionResponse> {

    public ProvisionResponseParser() {
        super(ProvisionResponse.class);
    }

    /**
     * An error body without a status (or no body at all) goes to ResponseHandler, which reports a
     * server outage or the bare status code.
     */
    @Override
    public ProvisionResponse handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        byte[] content;
        try {
            // Buffered because the body is needed twice and the stream can be read only once.
            content = IoUtils.readBytes(responseStream);
        } catch (IOException e) {
            // An unreadable body is treated as empty, so the status code still reaches the error
            // handling.
            content = new byte[0];
        }

        ProvisionResponse response = null;
        try {
            response = handleSuccess(statusCode, headers, new ByteArrayInputStream(content));
        } catch (JsonParseException e) {
            // Not a provisioning reply, for example an html error page from a proxy.
        }

        if (response != null && response.status != null) {
            throw new HttpStatusException(statusCode, response);
        }
        // A fresh stream over the same bytes, since the first one has been consumed.
        return super.handleError(statusCode, headers, new ByteArrayInputStream(content));
    }
}
