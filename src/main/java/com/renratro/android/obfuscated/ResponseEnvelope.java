/*
 * Handles both outcomes of a request with one read method: success returns the parsed body, and an
 * error always throws.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON response into responseClass. An error status is thrown as an HttpStatusException
 * carrying the error body read into the same class, since the server reports its errors in the
 * reply type's errors array.
 */
public class ResponseEnvelope<T> implements HttpResponseHandler<T> {

    /**
     * Must be set before either handler runs; it gives the type of both the success body and the
     * error body.
     */
    public Class<T> responseClass;

    @Override
    public T handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        return read(responseStream);
    }

    @Override
    public T handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        // Stays null when the error body cannot be read, so the exception then carries only the
        // status code.
        T errorBody = null;
        try {
            errorBody = read(responseStream);
        } catch (IOException | JsonParseException e) {
            // No body, or one that is not the reply type; the status alone is reported.
        }
        // Thrown for every error status, so handleError never returns normally.
        throw new HttpStatusException(statusCode, errorBody);
    }

    /**
     * An empty body reads as null.
     */
    public final T read(InputStream responseStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(responseStream, StandardCharsets.UTF_8);
        // A new Gson is built on every read, with the settings of GsonProvider's builder.
        return GsonProvider.createGsonBuilder().create().fromJson(reader, responseClass);
    }
}
