/*
 * Passes the given Settings model straight to the ModelAdapterBase constructor.
 */
package com.renratro.android.obfuscated;

public class ConfigWrapper extends ModelAdapterBase<Settings> {
    public ConfigWrapper(Settings model) {
        super(model);
    }
}
