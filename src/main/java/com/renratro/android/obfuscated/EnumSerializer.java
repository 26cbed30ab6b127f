/*
 * Stores an enum value as its constant name and restores it with Enum.valueOf on the held class,
 * with null decoding to null. A name that is not in that class makes valueOf throw
 * IllegalArgumentException.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

public class EnumSerializer implements TypeConverter<Enum> {
    public final Class enumClass;

    public EnumSerializer(Class enumClazz) {
        this.enumClass = enumClazz;
    }

    @Override
    public Object encode(Context context, Enum value) {
        return value.name();
    }

    @Override
    public Enum decode(Context context, Object obj) {
        return null == obj ? null : Enum.valueOf(this.enumClass, String.valueOf(obj));
    }
}
