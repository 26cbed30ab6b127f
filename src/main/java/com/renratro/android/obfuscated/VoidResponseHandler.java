/*
 * A RequestSerializer for String bodies. It declares JSON as the content type, writes the text's
 * UTF-8 bytes to the request stream and flushes.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends a body that the caller has already written as JSON text, such as a JsonObject's
 * toString(). The text is sent as it is, in UTF-8, so nothing is read back from the request
 * object.
 */
public class VoidResponseHandler implements RequestSerializer<String> {

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    /**
     * The stream is left open, so the caller keeps it.
     */
    @Override
    public void serialize(String json, OutputStream out) throws IOException {
        // A null json throws NullPointerException here, before anything is written.
        out.write(json.getBytes(StandardCharsets.UTF_8));
        // Flushing pushes out buffered bytes even though the stream stays open.
        out.flush();
    }
}
