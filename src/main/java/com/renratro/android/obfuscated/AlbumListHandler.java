/*
 * Parses a successful response body, read as UTF-8 JSON, into a list of albums. The top-level
 * object is read field by field; each element of the "albums" array becomes an Album through Gson.
 * If the array is absent, the list is empty.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.model.Album;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AlbumListHandler extends ResponseHandler<List<Album>> {
    @Override
    public List<Album> handleSuccess(int statusCode, Header[] headers, InputStream inputStream)
            throws IOException {

        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        Gson gson = new GsonBuilder().create();

        List<Album> result = new ArrayList<>();

        // Expects the body to be a single JSON object; the reader throws on any other shape.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Only the "albums" field is read; every other field is skipped whole, however deeply
            // nested.
            if (name.equals("albums")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Gson reads one array element at a time from the same reader, so the whole
                    // body is never held as a tree.
                    Album album = gson.fromJson(reader, Album.class);
                    result.add(album);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return result;
    }
}
