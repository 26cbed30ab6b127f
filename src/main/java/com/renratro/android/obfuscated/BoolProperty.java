/*
 * Wraps one boolean preference and reads or writes it through the preference manager on every
 * call, keeping no value of its own.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.PrefManger;

/**
 * A yes/no preference of a settings class.
 */
public class BoolProperty extends PrefProperty<Boolean> {

    public BoolProperty(@NonNull PrefManger.Property property) {
        super(property.getConfig(), PrefManger.TYPE.BOOLEAN);
    }

    public boolean get() {
        return prefManager.get(property);
    }

    public void set(boolean value) {
        prefManager.set(property, value);
    }
}
