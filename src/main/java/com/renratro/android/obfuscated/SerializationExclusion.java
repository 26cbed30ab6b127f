/*
 * Makes Gson drop fields marked @Expose(serialize = false) when writing JSON, while every class
 * and every other field is kept.
 */
package com.renratro.android.obfuscated;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Leaves out of the JSON that is written the fields marked @Expose(serialize = false): values
 * the app reads from a service but never sends back. Fields without the annotation are written
 * as usual. Registered by {@link GsonProvider}.
 */
public class SerializationExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        Expose expose = field.getAnnotation(Expose.class);
        return expose != null && !expose.serialize();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No class is ever skipped as a whole; only single fields are filtered.
        return false;
    }
}
