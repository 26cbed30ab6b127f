/*
 * Wraps a SharedPreferences instance so values of several types can be stored and read through one
 * key API typed as Object. put passes the value to putValue, which picks the typed editor method
 * by the value's runtime class, and then commits. get picks the typed getter from the class of the
 * default value. Supported types are String, Integer, Long, Float, Boolean and Set.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesHelper {

  public final SharedPreferences prefs;

  public PreferencesHelper(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /**
   * A null value removes the key; any other class, such as Double, throws
   * UnsupportedOperationException. The same editor is returned, so several calls can be chained
   * before one commit.
   */
  public SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Object value) {
    if (value == null) {
      editor.remove(key);
    } else if (value instanceof String) {
      editor.putString(key, (String) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (int) value);
    } else if (value instanceof Long) {
      editor.putLong(key, (long) value);
    } else if (value instanceof Float) {
      editor.putFloat(key, (float) value);
    } else if (value instanceof Boolean) {
      editor.putBoolean(key, (boolean) value);
    } else if (value instanceof Set) {
      // The set's elements are taken to be strings; the cast is unchecked.
      editor.putStringSet(key, (Set<String>) value);
    } else {
      throw new UnsupportedOperationException("Unknown type could not be handled.");
    }
    return editor;
  }

  @SuppressLint("CommitPrefEdits")
  public void put(String key, Object value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor = putValue(editor, key, value);
    // commit writes on the calling thread before put returns.
    editor.commit();
  }

  public <T> T get(final String key, Object defaultValue) {
    final Object result;
    // With no default, the raw stored value comes back whatever its type, or null when the key is
    // absent.
    if (defaultValue == null) {
      Object temp = prefs.getAll().get(key);
      result = (temp == null ? null : temp);

    } else if (defaultValue instanceof String) {
      // Example: get("name", "x") returns the stored string, or "x" if none is stored. A value of
      // another type stored under that key makes the typed getter throw ClassCastException, and T
      // must match because the final cast is unchecked.
      result = prefs.getString(key, TypeConverter.convert(defaultValue, String.class));

    } else if (defaultValue instanceof Integer) {
      result = prefs.getInt(key, TypeConverter.convert(defaultValue, Integer.class));

    } else if (defaultValue instanceof Long) {
      result = prefs.getLong(key, TypeConverter.convert(defaultValue, Long.class));

    } else if (defaultValue instanceof Float) {
      result = prefs.getFloat(key, TypeConverter.convert(defaultValue, Float.class));

    } else if (defaultValue instanceof Boolean) {
      result = prefs.getBoolean(key, TypeConverter.convert(defaultValue, Boolean.class));

    } else if (defaultValue instanceof Set) {
      result = prefs.getStringSet(key, TypeConverter.convert(defaultValue, Set.class));

    } else {
      throw new UnsupportedOperationException(
          "Unknown preference type could not be handled: " + defaultValue.getClass().getComponentType()
      );
    }
    //noinspection unchecked
    return (T) result;
  }
}
