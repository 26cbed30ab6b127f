/*
 * serialize copies each Face into a FacePayload.Faces entry and has a Gson from GsonProvider write
 * the list straight to the request stream as UTF-8, which matches the charset getContentType
 * reports. An empty list writes an empty JSON array.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.http.FacePayload;
import com.renratro.android.mediabackup.vault.model.Face;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the faces to untag as the body of the remove call: a JSON array of FacePayload.Faces,
 * where faceId names the person, as in the faces the server lists. Only the person, the file and
 * the bounds are sent; the media file is local data.
 */
public class FaceRemovalHandler implements RequestSerializer<List<Face>> {

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public void serialize(List<Face> faces, OutputStream out) throws IOException {
        List<FacePayload.Faces> body = new ArrayList<>(faces.size());
        for (Face face : faces) {
            FacePayload.Faces entry = new FacePayload.Faces();
            entry.faceId = face.peopleId;
            entry.fileId = face.fileId;
            entry.boundingBox = face.faceBounds;
            body.add(entry);
        }
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        // Gson writes into the writer's buffer, so some of the body may not reach the stream until
        // the flush below.
        GsonProvider.createGsonBuilder().create().toJson(body, writer);
        // Flushed but not closed, so the caller keeps the stream.
        writer.flush();
    }
}
