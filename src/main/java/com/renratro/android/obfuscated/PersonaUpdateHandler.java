/*
 * Turns a list of changed people into the JSON body of an update request. serialize copies each
 * Persona into a FacePayload.Personas, then writes the whole list with the shared Gson setup. The
 * caller owns the stream and sends the content type from getContentType with it.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.http.FacePayload;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the people whose details changed as the body of the update call: a JSON array of
 * FacePayload.Personas, where faceId names the person, as in the people the server lists. A name
 * that was never set is left out. The faces are not sent; they have calls of their own.
 */
public class PersonaUpdateHandler implements RequestSerializer<List<Persona>> {

    @Override
    public String getContentType() {
        // The charset declared here matches the UTF-8 writer used in serialize, so the server
        // decodes the bytes the way they were written.
        return "application/json; charset=UTF-8";
    }

    @Override
    public void serialize(List<Persona> personas, OutputStream out) throws IOException {
        // Sized to the input so the copy never has to grow; an empty input list is written as an
        // empty JSON array.
        List<FacePayload.Personas> body = new ArrayList<>(personas.size());
        for (Persona persona : personas) {
            FacePayload.Personas entry = new FacePayload.Personas();
            entry.faceId = persona.peopleId;
            entry.name = persona.displayName;
            entry.coverFileId = persona.coverPhotoId;
            body.add(entry);
        }
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        GsonProvider.createGsonBuilder().create().toJson(body, writer);
        // Flushed but not closed, so the caller keeps the stream.
        writer.flush();
    }
}
