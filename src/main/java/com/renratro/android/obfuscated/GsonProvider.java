/*
 * Builds the shared GsonBuilder. Hierarchy adapters give byte arrays and Date, including its
 * subclasses, custom handling, separate exclusion strategies apply to writing and reading, and
 * HTML characters are left unescaped. The builder itself is returned, so callers can add settings
 * before creating Gson.
 */
package com.renratro.android.obfuscated;

import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Creates a {@link GsonBuilder} with the app's type adapters and exclusion strategies.
 */
public class GsonProvider {
    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeHierarchyAdapter(byte[].class, new ByteArrayTypeAdapter());
        gsonBuilder.registerTypeHierarchyAdapter(Date.class, new DateTypeAdapter());

        gsonBuilder.addSerializationExclusionStrategy(new SerializationExclusion());
        gsonBuilder.addDeserializationExclusionStrategy(new DeserializationExclusion());
        gsonBuilder.disableHtmlEscaping();

        return gsonBuilder;
    }
}
