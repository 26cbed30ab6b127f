/*
 * Gson adapter that stores a byte array as one Base64 JSON string and turns such a string back
 * into bytes. A null array is written as JSON null, and JSON null reads back as null.
 */
package com.renratro.android.obfuscated;

import android.util.Base64;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes byte arrays as one Base64 string instead of Gson's array of numbers, and reads them
 * back. Registered by {@link GsonProvider}.
 */
public class ByteArrayTypeAdapter extends TypeAdapter<byte[]> {

    @Override
    public void write(JsonWriter out, byte[] value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // NO_WRAP keeps the encoded text free of line breaks inside the JSON value.
        out.value(Base64.encodeToString(value, Base64.NO_WRAP));
    }

    @Override
    public byte[] read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Not a Base64 value: " + text, e);
        }
    }
}
