/*
 * Parses a successful response with Gson's streaming JsonReader, peeking at the first token to
 * tell an empty body or a null from a real array, then binds each element to offerClass with a
 * Gson built from GsonProvider's builder.
 */
package com.renratro.android.obfuscated;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the offers of one type from a top-level JSON array, each element bound to the given
 * class. An account with no offers may be answered with an empty body or a JSON null; both read
 * as an empty list, so the offer screens never get null. Errors are left to ResponseHandler.
 */
public class OfferListHandler<T> extends ResponseHandler<List<T>> {

    public final Class<T> offerClass;
    public final Gson gson;

    public OfferListHandler(Class<T> offerClass) {
        this.offerClass = offerClass;
        this.gson = GsonProvider.createGsonBuilder().create();
    }

    @Override
    public List<T> handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        List<T> offers = new ArrayList<>();
        JsonReader reader = new JsonReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
        JsonToken first;
        try {
            first = reader.peek();
        } catch (EOFException e) {
            return offers;
        }
        // The null is only peeked, not consumed; nothing else is read from the body.
        if (first == JsonToken.NULL) {
            return offers;
        }
        try {
            // beginArray throws IllegalStateException when the first token is not an array, so an
            // object body fails as "Offer list expected, got BEGIN_OBJECT".
            reader.beginArray();
            while (reader.hasNext()) {
                // Each element is bound straight from the stream; one that does not fit offerClass
                // makes Gson throw, and the offers read so far are dropped.
                offers.add(gson.<T>fromJson(reader, offerClass));
            }
            reader.endArray();
        } catch (IllegalStateException e) {
            // Anything but an array of objects is a malformed answer, reported like other parse
            // failures.
            throw new JsonParseException("Offer list expected, got " + first, e);
        }
        return offers;
    }
}
