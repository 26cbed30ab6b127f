/*
 * Holds the unified account settings in one process-wide provider that the ConfigManager consults.
 * init creates the single instance and adds it to the ConfigManager, whose addProvider call runs
 * initialize and empties the map. The static setters then go through put into the shared
 * concurrent map, and get answers ConfigManager lookups from that map. init must come before any
 * setter, since put throws while instance is still null.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of the unified account ("Cognito"): the api key, carrier id and app name the
 * account server is called with, its authenticate and refresh urls, and the key single sign-on
 * signs with. The application sets them at start when the unified account is switched on.
 * <p>
 * The account clients read them through the {@link ConfigManager}, under the "Unified..." keys;
 * this class is the provider that answers those keys, so the values set here win over resources
 * of the same names.
 */
public final class CognitoConfig implements ProvidesConfigData {

    public static final Logger logger = LoggerFactory.getLogger(CognitoConfig.class);

    /**
     * The ConfigManager keys the account clients look the values up under.
     */
    public static final String API_KEY = "UnifiedApiKey";
    public static final String CARRIER_ID = "UnifiedCarrierId";
    public static final String APP_NAME = "UnifiedAppName";
    public static final String AUTHENTICATE_URL = "UnifiedAuthenticateUrl";
    public static final String AUTHENTICATE_REFRESH_URL = "UnifiedAuthenticateRefreshUrl";
    public static final String SSO_KEY = "UnifiedSsoKey";

    /**
     * Written only inside the synchronized init and read by put without a lock; it stays null
     * until init runs.
     */
    public static CognitoConfig instance;

    /**
     * Set from the main thread at start and read from request threads, so the map is a
     * concurrent one. A value set to null is removed, which a concurrent map cannot hold.
     */
    public final Map<String, String> values = new ConcurrentHashMap<>();

    /**
     * Adds the provider to the ConfigManager; must run before the setters. The provider is added
     * once per process: a later call, for an application object created anew in the same process,
     * keeps it, and the setters that follow replace its values.
     */
    public static synchronized void init(@NonNull Context context) {
        // The null check makes a second init keep the provider already added, so the ConfigManager
        // never holds two of them.
        if (instance == null) {
            instance = new CognitoConfig();
            ConfigManager.getInstance().addProvider(instance);
        }
        logger.debug("Unified account configured for %s", context.getPackageName());
    }

    /**
     * Each setter stores its value under its Unified key through put, so each throws
     * IllegalStateException if init has not run.
     */
    public static void setApiKey(String apiKey) {
        put(API_KEY, apiKey);
    }

    public static void setCarrierId(String carrierId) {
        put(CARRIER_ID, carrierId);
    }

    public static void setAppName(String appName) {
        put(APP_NAME, appName);
    }

    public static void setAuthenticationUrl(String url) {
        put(AUTHENTICATE_URL, url);
    }

    public static void setAuthRefreshUrl(String url) {
        put(AUTHENTICATE_REFRESH_URL, url);
    }

    public static void setSsoKey(String ssoKey) {
        put(SSO_KEY, ssoKey);
    }

    /**
     * @throws IllegalStateException if {@link #init(Context)} has not been called yet
     */
    public static void put(String key, String value) {
        // Read once into a local, so the null check and the map call use the same instance.
        CognitoConfig config = instance;
        if (config == null) {
            throw new IllegalStateException("CognitoConfig.init must be called before its values are set.");
        }
        // Setting null removes the key; for example, setSsoKey(null) drops UnifiedSsoKey, so the
        // lookup falls through to the resource of that name.
        if (value == null) {
            config.values.remove(key);
        } else {
            config.values.put(key, value);
        }
    }

    /**
     * Called by ConfigManager.addProvider. The provider starts without values, so until the
     * application sets one its key falls through to the resources.
     */
    @Override
    public void initialize() {
        values.clear();
    }

    @Override
    public Object get(String key) {
        // A null key answers null here, because ConcurrentHashMap.get throws NullPointerException
        // on a null key.
        return key == null ? null : values.get(key);
    }
}
