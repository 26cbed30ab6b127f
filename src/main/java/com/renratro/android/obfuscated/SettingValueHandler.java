/*
 * Reads and writes one setting through SharedPreferences. getValue fetches the string stored under
 * the constant's name and turns it back into a value with decode. setValue turns the value into
 * that string with encode, stores or removes it, and then calls the callback. Secured stores are
 * created once per file name and shared by all handlers of one enum.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the value of one constant of a settings enum. Each enum has its own preferences file,
 * named after the enum class, and each constant is stored under its name. Secured settings go
 * through EncryptedSharedPreferences, which encrypts both the key and the value.
 * <p>
 * Every value is written as text with a type prefix: "B:" for Boolean, "I:" for Integer, "L:" for
 * Long and "S:" for String. Any other Serializable value, such as an enum constant or a contract
 * object, is written as Base64 of its Java serialization under "O:". The type is read back from
 * the prefix, so a value comes back as the type it was stored with, whatever the type of the
 * default. Storing null removes the value, and the default is returned again.
 */
public class SettingValueHandler {
    public static final Logger LOG = LoggerFactory.getLogger(SettingValueHandler.class);

    /**
     * The encrypted stores, one per file name. Creating one derives the key and two ciphers, so
     * each is made once and kept.
     */
    public static final Map<String, SharedPreferences> securedPreferences = new HashMap<>();

    public final Enum<?> key;
    public final Object defaultValue;
    public final SettingValueCallback callback;
    public final boolean secured;

    /**
     * The key is the enum constant itself: its class names the file and its name is the stored
     * key. The callback may be null.
     */
    public SettingValueHandler(Enum<?> key, Object defaultValue, SettingValueCallback callback, boolean secured) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.callback = callback;
        this.secured = secured;
    }

    /**
     * Returns the stored value, or the default when nothing is stored. A value that cannot be read
     * back, for example one stored by an older form of its class, is logged and the default is
     * returned in its place.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Context context) {
        try {
            // getString throws ClassCastException when a non-string is stored under the name.
            // That, a broken prefix and a failed deserialization all land in the catch below.
            String stored = getPreferences(context).getString(key.name(), null);
            if (stored == null) {
                return (T) defaultValue;
            }
            // The cast is unchecked, so a T that differs from the stored type fails at the caller,
            // outside this catch.
            return (T) decode(stored);
        } catch (Exception e) {
            LOG.error("Unable to read setting %s.%s", e, key.getDeclaringClass().getSimpleName(), key.name());
            return (T) defaultValue;
        }
    }

    /**
     * Stores the value, or removes it when the value is null. The change is visible to the next
     * read at once and is written to disk in the background. A value that is not Serializable
     * throws IllegalArgumentException and nothing is stored.
     */
    public void setValue(Context context, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key.name());
        } else {
            // encode runs before apply, so a rejected value throws here; nothing is stored and the
            // callback is not called.
            editor.putString(key.name(), encode(value));
        }
        editor.apply();

        if (callback != null) {
            // Gets the value as passed in, not a decoded copy, and null after a removal.
            callback.onValueChanged(context, value);
        }
    }

    public final SharedPreferences getPreferences(Context context) {
        String name = key.getDeclaringClass().getName();
        if (!secured) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        synchronized (securedPreferences) {
            SharedPreferences preferences = securedPreferences.get(name);
            if (preferences == null) {
                // The context of the first call builds the store used by every later call with the
                // same name.
                preferences = new EncryptedSharedPreferences(context, name);
                securedPreferences.put(name, preferences);
            }
            return preferences;
        }
    }

    public static String encode(Object value) {
        // These four types are Serializable too, so they are tested first to be stored as readable
        // text: true gives "B:true" and 42 gives "I:42". Other numbers, such as Double, take the
        // "O:" branch and come back as their own type.
        if (value instanceof Boolean) {
            return "B:" + value;
        }
        if (value instanceof Integer) {
            return "I:" + value;
        }
        if (value instanceof Long) {
            return "L:" + value;
        }
        if (value instanceof String) {
            return "S:" + value;
        }
        if (!(value instanceof Serializable)) {
            throw new IllegalArgumentException("Setting value is not Serializable: " + value.getClass().getName());
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bytes);
            objectOutputStream.writeObject(value);
            // Closing flushes the stream's buffered data before toByteArray reads the bytes.
            objectOutputStream.close();
            // NO_WRAP keeps the text on one line; decode uses the same flag.
            return "O:" + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Only a field of the value that is not Serializable itself gets here.
            throw new IllegalArgumentException("Unable to serialize setting value " + value.getClass().getName(), e);
        }
    }

    public static Object decode(String stored) throws IOException, ClassNotFoundException {
        // Drops the letter and the colon, so "S:" gives an empty string. Text shorter than two
        // characters throws StringIndexOutOfBoundsException, which getValue turns into the
        // default.
        String payload = stored.substring(2);
        switch (stored.charAt(0)) {
            case 'B':
                // Anything but "true", in any letter case, reads as false.
                return Boolean.valueOf(payload);
            case 'I':
                return Integer.valueOf(payload);
            case 'L':
                return Long.valueOf(payload);
            case 'S':
                return payload;
            case 'O':
                ObjectInputStream objectInputStream = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(payload, Base64.NO_WRAP)));
                try {
                    // The class must be present and match its stored form, or this throws and
                    // getValue falls back to the default.
                    return objectInputStream.readObject();
                } finally {
                    IoUtils.closeQuietly(objectInputStream);
                }
            default:
                throw new IOException("Unknown setting value type: " + stored.charAt(0));
        }
    }
}
