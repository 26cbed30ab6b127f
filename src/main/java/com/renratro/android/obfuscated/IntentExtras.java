/*
 * Maps a Kotlin class to the Intent accessor for it. getTypedExtra and putTypedExtra pick matching
 * branches, so a value written by one reads back through the other. Both resolve primitive classes
 * to their boxed ones first. Enums are stored as their names, so a stored name that is not one of
 * the enum's constants fails on read.
 */
package com.renratro.android.obfuscated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Reads and writes intent extras by the type of the value, for the delegated properties of the
 * editor's result (EditorSDKResult.Extra): parcelables such as URIs and settings lists, enums by
 * their name, texts, numbers and flags as they are, anything else serializable as such.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    /**
     * @return the extra under the key read as the given type, or null when the intent has none
     */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getTypedExtra(@NonNull Intent intent, @NonNull String key, @NonNull KClass<?> type) {
        // getJavaObjectType gives Integer rather than int for Int, so the isAssignableFrom checks
        // below see boxed classes.
        Class<?> javaType = JvmClassMappingKt.getJavaObjectType(type);
        // Checked first, so a missing key gives null for every type instead of a primitive default
        // such as 0 or false.
        if (!intent.hasExtra(key)) {
            return null;
        }
        if (Parcelable.class.isAssignableFrom(javaType)) {
            // Parcelable is tested before Serializable, so a class that is both is read as a
            // Parcelable, matching the order of the write side.
            return intent.getParcelableExtra(key);
        }
        if (javaType.isEnum()) {
            String name = intent.getStringExtra(key);
            // Enum.valueOf throws IllegalArgumentException for a name that is not one of the
            // enum's constants.
            return name != null ? Enum.valueOf((Class<? extends Enum>) javaType, name) : null;
        }
        if (javaType == String.class) {
            return intent.getStringExtra(key);
        }
        if (javaType == Boolean.class || Number.class.isAssignableFrom(javaType)) {
            // Bundle.get returns the stored boxed value whatever its numeric class, with no typed
            // getter's default.
            Bundle extras = intent.getExtras();
            return extras != null ? extras.get(key) : null;
        }
        if (Serializable.class.isAssignableFrom(javaType)) {
            return intent.getSerializableExtra(key);
        }
        throw new IllegalArgumentException("No intent extra of type " + javaType.getName());
    }

    /**
     * Stores the value under the key in the form {@link #getTypedExtra} reads; null removes the
     * extra.
     */
    public static void putTypedExtra(@NonNull Intent intent, @NonNull String key, @NonNull KClass<?> type, @Nullable Object value) {
        Class<?> javaType = JvmClassMappingKt.getJavaObjectType(type);
        // Removing the key instead of storing null makes getTypedExtra's hasExtra check give null.
        if (value == null) {
            intent.removeExtra(key);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (javaType.isEnum()) {
            intent.putExtra(key, ((Enum<?>) value).name());
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Boolean) {
            // The unboxing casts pick the primitive putExtra overloads, which store the value
            // under its own type.
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (float) (Float) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (double) (Double) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("No intent extra of type " + javaType.getName());
        }
    }
}
