/*
 * Wraps a PrefManger property, handing its config and declared type to the base class and reading
 * and writing its value through the base's prefManager.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.PrefManger;

/**
 * A preference of a settings class whose values are of the type of its default.
 */
public class TypedProperty<T> extends PrefProperty<T> {

    public TypedProperty(@NonNull PrefManger.Property property) {
        super(property.getConfig(), property.getConfig().type);
    }

    public T get() {
        return prefManager.get(property);
    }

    public void set(@NonNull T value) {
        prefManager.set(property, value);
    }
}
