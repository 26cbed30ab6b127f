package com.renratro.android.obfuscated;

/**
 * A source of configuration values for the {@link ConfigManager}, asked before the app's
 * resources. Providers are added through ConfigManager.addProvider and asked in the order they
 * were added.
 */
public interface ProvidesConfigData {

    /**
     * Called once, when the provider is added, before any value is asked of it.
     */
    void initialize();

    /**
     * Returns the value under the key, or null when this provider has none, so the next provider
     * or the resources are asked. A String is converted to the type the caller asks for.
     */
    Object get(String key);
}
