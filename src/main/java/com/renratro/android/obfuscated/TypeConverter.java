package com.renratro.android.obfuscated;

import android.content.Context;

public interface TypeConverter<T> {
    /**
     * Returns Object so each implementation picks the stored form; decode takes that form back to
     * T.
     */
    Object encode(Context context, T value);
    T decode(Context context, Object encoded);

    /**
     * Converts a configuration or preference value to the type asked for. A value of that type
     * already is returned as it is and null stays null; a String is parsed into a number, a
     * boolean, a character or an enum constant; a number becomes another number type; and any
     * value asked for as a String gives its toString. Primitive types are treated as their
     * boxes.
     *
     * @throws IllegalArgumentException if the value cannot be converted, for example "abc" asked
     *                                  for as an Integer
     */
    @SuppressWarnings("unchecked")
    static <V> V convert(Object value, Class<V> clazz) {
        if (value == null) {
            return null;
        }

        Class<?> type = clazz;
        if (type.isPrimitive()) {
            type = type == int.class ? Integer.class : type == long.class ? Long.class
                    : type == boolean.class ? Boolean.class : type == float.class ? Float.class
                    : type == double.class ? Double.class : type == short.class ? Short.class
                    : type == byte.class ? Byte.class : Character.class;
        }
        if (type.isInstance(value)) {
            return (V) value;
        }
        if (type == String.class) {
            return (V) value.toString();
        }

        try {
            if (value instanceof Number) {
                Number number = (Number) value;
                if (type == Integer.class) return (V) Integer.valueOf(number.intValue());
                if (type == Long.class) return (V) Long.valueOf(number.longValue());
                if (type == Float.class) return (V) Float.valueOf(number.floatValue());
                if (type == Double.class) return (V) Double.valueOf(number.doubleValue());
                if (type == Short.class) return (V) Short.valueOf(number.shortValue());
                if (type == Byte.class) return (V) Byte.valueOf(number.byteValue());
            } else if (value instanceof String) {
                String text = ((String) value).trim();
                boolean leadingZero = text.matches("[+-]?0\\d+");
                if (type == Integer.class) return (V) (leadingZero ? Integer.valueOf(text) : Integer.decode(text));
                if (type == Long.class) return (V) (leadingZero ? Long.valueOf(text) : Long.decode(text));
                if (type == Float.class) return (V) Float.valueOf(text);
                if (type == Double.class) return (V) Double.valueOf(text);
                if (type == Short.class) return (V) (leadingZero ? Short.valueOf(text) : Short.decode(text));
                if (type == Byte.class) return (V) (leadingZero ? Byte.valueOf(text) : Byte.decode(text));
                // Only "true" in any case is true; everything else, "1" included, is false.
                if (type == Boolean.class) return (V) Boolean.valueOf(text);
                if (type == Character.class && text.length() == 1) return (V) Character.valueOf(text.charAt(0));
                if (type.isEnum()) return (V) Enum.valueOf((Class<Enum>) type, text);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format("Cannot convert \"%s\" to %s", value, type.getSimpleName()), e);
        }

        throw new IllegalArgumentException(String.format("Cannot convert %s to %s", value.getClass().getSimpleName(), type.getSimpleName()));
    }
}
