/*
 * Only sets the requestClass and, optionally, gson fields inherited from JsonRequest, which does
 * the writing itself.
 */
package com.renratro.android.obfuscated;

import com.google.gson.Gson;

/**
 * JSON request serializer set up through its constructor, for the clients built on
 * BaseRestClient2.
 */
public class RequestSerializer2<T> extends JsonRequest<T> {

    public RequestSerializer2(Class<T> requestClass) {
        // gson is left as JsonRequest initialises it.
        this.requestClass = requestClass;
    }

    /**
     * Writes with the given Gson, for example one that only writes fields marked with Expose.
     */
    public RequestSerializer2(Class<T> requestClass, Gson gson) {
        this.requestClass = requestClass;
        this.gson = gson;
    }
}
