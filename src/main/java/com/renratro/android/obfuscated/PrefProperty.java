/*
 * Base for typed preference properties that checks the given config's declared type against the
 * expected one.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.PrefManger;

public abstract class PrefProperty<T> {
    @NonNull public final PrefManger.Config property;
    public PrefManger<T> prefManager;

    public PrefProperty(@NonNull PrefManger.Config property, PrefManger.TYPE selectedType) {
        this.property = property;
        // A mismatch throws at construction, naming the property and its actual type.
        if (property.type != selectedType) {
            throw new RuntimeException("Wrong Property Type: " + property.name + " is " + property.type);
        }

        prefManager = new PrefManger<>(null);
    }
}
