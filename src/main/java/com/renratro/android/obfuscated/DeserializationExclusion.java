/*
 * Gson asks shouldSkipField about every field and shouldSkipClass about every type; here only
 * fields can be skipped.
 */
package com.renratro.android.obfuscated;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Ignores, when JSON is read, the fields marked @Expose(deserialize = false): values the app
 * sends but keeps for itself, which an answer must not overwrite. Fields without the annotation
 * are read as usual. Registered by {@link GsonProvider}.
 */
public class DeserializationExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        Expose expose = field.getAnnotation(Expose.class);
        // @Expose defaults deserialize to true, so only an explicit deserialize = false skips a
        // field.
        return expose != null && !expose.deserialize();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
