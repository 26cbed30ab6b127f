/*
 * Parses the success body with a streaming JsonReader and uses Gson only for each element, so the
 * whole page is never held as a tree. The status code and headers are not used here.
 */
package com.renratro.android.obfuscated;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array of file records. The records are read one by one, so a long page can be
 * given up part way when the sync is cancelled. Errors are left to ResponseHandler.
 */
public class MediaFileListResponseHandler extends ResponseHandler<List<MediaFile>> {

    public final boolean cancellable;

    /**
     * Every field the server sends is read, including those the requests leave out, such as
     * urlType and the parts of a multipart upload.
     */
    public final Gson gson = new Gson();

    public MediaFileListResponseHandler(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * An empty body, or a JSON null, reads as an empty list.
     */
    @Override
    public List<MediaFile> handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        List<MediaFile> files = new ArrayList<>();
        JsonReader reader = new JsonReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
        JsonToken first;
        try {
            // peek throws EOFException on an empty body, which is how an empty response is told
            // apart from a JSON null.
            first = reader.peek();
        } catch (EOFException e) {
            return files;
        }
        if (first == JsonToken.NULL) {
            return files;
        }
        // Any other top-level value, such as an object, makes beginArray throw
        // IllegalStateException.
        reader.beginArray();
        while (reader.hasNext()) {
            if (cancellable) {
                // This check runs before each record, so a cancel takes effect between records,
                // and the records read so far are not returned if throwIfCancelled throws.
                ScanLogger.getInstance().throwIfCancelled("Sync cancelled while reading file records");
            }
            MediaFile file = gson.fromJson(reader, MediaFile.class);
            files.add(file);
        }
        // endArray consumes the closing bracket; any content after the array is not read.
        reader.endArray();
        return files;
    }
}
