/*
 * Writes an object to bytes with a RequestSerializer once, when the body is built, and hands those
 * bytes and the serializer's content type to ByteArrayContent.
 */
package com.renratro.android.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Request body holding an object already written by its serializer. Serializing up front gives a
 * known length, so the body is sent with a fixed Content-Length rather than chunked.
 */
public class SerializedBody<T> extends ByteArrayContent {

    public SerializedBody(T object, RequestSerializer<T> serializer) throws IOException {
        super(serialize(object, serializer), serializer.getContentType());
    }

    /**
     * Static because it runs inside the super call, before the instance exists. A serializer
     * failure propagates from the constructor, so no half-built body is made.
     */
    private static <T> byte[] serialize(T object, RequestSerializer<T> serializer) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serialize(object, out);
        return out.toByteArray();
    }
}
