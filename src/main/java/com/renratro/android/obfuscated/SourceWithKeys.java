package com.renratro.android.obfuscated;

import java.util.Set;

/**
 * Pairs a data source with a set of keys.
 */
public class SourceWithKeys {

    public final DataSource source;
    public final Set<String> keys;

    /**
     * The third set is not stored.
     */
    public SourceWithKeys(DataSource source, Set<String> keys, Set<String> ignored) {
        this.source = source;
        this.keys = keys;
    }

    public DataSource getSource() {
        return source;
    }

    public Set<String> getKeys() {
        return keys;
    }
}
