/*
 * Serializes request bodies with Gson. The content type is fixed to JSON in UTF-8, and serialize
 * writes the object through a UTF-8 writer over the caller's stream.
 */
package com.renratro.android.obfuscated;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request object as a UTF-8 JSON body.
 */
public class JsonRequest<T> implements RequestSerializer<T> {

    /**
     * The type the object is written as. When null, the object's own class is used.
     */
    public Class<T> requestClass;

    /**
     * When null, a Gson from GsonProvider is used, with the app's adapters and exclusions.
     */
    public Gson gson;

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public void serialize(T object, OutputStream out) throws IOException {
        // A new Gson is built on every call while no gson is set.
        Gson writer = gson != null ? gson : GsonProvider.createGsonBuilder().create();
        Writer streamWriter = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        // Gson writes the fields of the type it is given, so an instance written as its parent
        // class leaves out the fields that only its subclass declares.
        writer.toJson(object, requestClass != null ? requestClass : object.getClass(), streamWriter);
        // Flushed but not closed, so the caller keeps the stream.
        streamWriter.flush();
    }
}
