/*
 * Parses successful replies with one Gson that is built from GsonProvider at construction and
 * reused for every response; error statuses go through the inherited handling.
 */
package com.renratro.android.obfuscated;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a successful JSON response into the given class. Errors are left to ResponseHandler, which
 * throws them as status exceptions.
 */
public class ResponseParser<T> extends ResponseHandler<T> {

    public final Class<T> responseClass;
    public final Gson gson;

    public ResponseParser(Class<T> responseClass) {
        this.responseClass = responseClass;
        // Built once here and reused, unlike ResponseEnvelope, which builds one per read.
        this.gson = GsonProvider.createGsonBuilder().create();
    }

    /**
     * An empty body reads as null; a body that is not valid JSON for the class throws
     * JsonSyntaxException.
     */
    @Override
    public T handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        // Always decoded as UTF-8, whatever charset the headers give; statusCode and headers are
        // not used.
        return gson.fromJson(new InputStreamReader(responseStream, StandardCharsets.UTF_8), responseClass);
    }
}
