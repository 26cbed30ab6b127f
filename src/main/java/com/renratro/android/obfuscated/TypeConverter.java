package com.renratro.android.obfuscated;

import android.content.Context;

public interface TypeConverter<T> {
    /**
     * Returns Object so each implementation picks the stored form; decode takes that form back to
     * T.
     */
    Object encode(Context context, T value);
    T decode(Context context, Object encoded);
}
