/*
 * A Gson TypeAdapter for Date. write formats with a new UTC SimpleDateFormat on each call. read
 * looks at the next JSON token: it returns null for null, treats a number as milliseconds and
 * hands a string to UtcDateFormat.
 */
package com.renratro.android.obfuscated;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renratro.android.lib.common.util.UtcDateFormat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as UTC timestamps in ISO-8601 form with milliseconds, such as
 * "2024-05-01T12:30:00.250Z", the form the services use. Reads that form, the one without
 * milliseconds, and a plain number of milliseconds since 1970. Registered by
 * {@link GsonProvider}; the date formats are not thread safe, so each call makes its own.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // 'Z' is a quoted literal, not a zone pattern, so only the UTC zone set on the next line
        // makes it true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.value(format.format(value));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER) {
            // 0, for example, reads as the start of 1970 UTC.
            return new Date(in.nextLong());
        }
        String text = in.nextString();
        try {
            return new UtcDateFormat().parse(text);
        } catch (IllegalArgumentException e) {
            // Wrapped so Gson callers see a JsonParseException for a bad date string, with the
            // original exception kept as its cause.
            throw new JsonParseException(e.getMessage(), e);
        }
    }
}
