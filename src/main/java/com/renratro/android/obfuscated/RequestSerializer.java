/*
 * Pairs the content type of the body with a writer that streams one object into the output.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request object as an HTTP body. SerializedBody wraps the object and its serializer when
 * a REST client sends it.
 */
public interface RequestSerializer<T> {

    String getContentType();

    void serialize(T object, OutputStream out) throws IOException;
}
