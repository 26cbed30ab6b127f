/*
 * Streams media files to the given stream as a UTF-8 JSON array of objects that hold only fileId
 * and fileState, writing one object per file. When cancellable is set, a cancel check runs before
 * each item, so a cancel can end the write midway with an exception.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class MediaFileJsonWriter2 extends MediaFileWriter {
    public MediaFileJsonWriter2(String key, boolean cancellable) {
        super(key, cancellable);
    }

    @Override
    public void write(List<MediaFile> list, OutputStream outputStream) throws IOException {
        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        jsonWriter.beginArray();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        for (MediaFile mediaFile : list) {
            if (this.cancellable) {
                // Throws if a cancel was requested, which leaves a partial array in the stream.
                ScanLogger.getInstance().throwIfCancelled("Cancel while writing put request to server");
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("fileId", mediaFile.fileId);
            jsonObject.addProperty("fileState", mediaFile.fileState.toString());
            gson.toJson(jsonObject, jsonWriter);
        }
        jsonWriter.endArray();
        // Pushes the buffered text into outputStream without closing it, so closing stays with the
        // caller.
        jsonWriter.flush();
    }
}
