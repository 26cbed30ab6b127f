/*
 * Lets a header value be supplied as a lambda or small class and passed to Glide, which reads it
 * through buildHeader when it builds the request.
 */
package com.renratro.android.obfuscated;

import com.bumptech.glide.load.model.LazyHeaderFactory;

/**
 * One value of a request header in {@link LazyHeaders}. Glide asks its header factories for
 * buildHeader, which here hands back the value.
 */
public interface HeaderValue extends LazyHeaderFactory {

    /**
     * Returns the header value; an empty or null value leaves the header out.
     */
    String getValue();

    @Override
    default String buildHeader() {
        return getValue();
    }
}
