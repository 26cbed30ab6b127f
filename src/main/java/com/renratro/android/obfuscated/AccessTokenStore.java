/*
 * Keeps one access token as a JSON string under a single key in a private SharedPreferences file,
 * and can move a token over from an older Bundle-based cache. load prefers the preferences entry.
 * Only when that key is absent and SdkConfig reports the legacy cache enabled does it read the
 * legacy helper, save the token into preferences and clear the legacy store, so the move happens
 * once. The legacy helper is built lazily by the factory and shared by clear, load and
 * loadFromLegacyCache. Writes and removals use apply, so they are persisted asynchronously.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenStore {
    public final SharedPreferences preferences;
    public final LegacyHelperFactory factory;
    /**
     * Null until getLegacyHelper first runs; it is then created once under this object's lock and
     * reused.
     */
    public LegacyTokenHelper legacyHelper;

    /**
     * Taking both collaborators as arguments lets a caller supply its own preferences and helper
     * factory.
     */
    public AccessTokenStore(SharedPreferences sharedPreferences, LegacyHelperFactory legacyHelperFactory) {
        this.preferences = sharedPreferences;
        this.factory = legacyHelperFactory;
    }

    /**
     * Reads the application context from SdkConfig, so SdkConfig must already hold a context when
     * this runs.
     */
    public AccessTokenStore() {
        this(
            SdkConfig.getApplicationContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE),
            new LegacyHelperFactory());
    }

    public void clear() {
        this.preferences.edit().remove("com.facebook.AccessTokenManager.CachedAccessToken").apply();
        // The legacy store is cleared only while the legacy cache is enabled; with the flag off, a
        // legacy token stays in place.
        if (shouldCheckLegacyToken()) {
            getLegacyHelper().clear();
        }
    }

    public void save(DataSource accessToken) {
        Preconditions2.checkNotNull(accessToken, "accessToken");

        // A JSONException from toJson is swallowed before putString runs, so a token that cannot
        // be serialised leaves the previously stored value unchanged.
        try {
            JSONObject jsonObject = accessToken.toJson();
            this.preferences.edit().putString("com.facebook.AccessTokenManager.CachedAccessToken", jsonObject.toString()).apply();
        } catch (JSONException e) {
        }
    }

    /**
     * Returns null both when the key is missing and when its JSON fails to parse. A corrupt entry
     * therefore reads as no token, yet hasCachedToken stays true, so load will not fall back to
     * the legacy cache.
     */
    public final DataSource loadFromPreferences() {
        String jsonString = this.preferences.getString("com.facebook.AccessTokenManager.CachedAccessToken", null);
        if (jsonString != null) {
            try {
                return DataSource.fromJson(new JSONObject(jsonString));
            } catch (JSONException e) {
            }
        }

        return null;
    }

    public final DataSource loadFromLegacyCache() {
        Bundle bundle = getLegacyHelper().load();
        // Null when the helper returns no bundle or the bundle lacks token information.
        return bundle != null && LegacyTokenHelper.hasTokenInformation(bundle) ? DataSource.fromBundle(bundle) : null;
    }

    /**
     * The outer check skips locking once the helper exists, and the inner check stops two threads
     * that both saw null from each creating a helper.
     */
    public final LegacyTokenHelper getLegacyHelper() {
        if (this.legacyHelper == null) {
            synchronized(this) {
                if (this.legacyHelper == null) {
                    this.legacyHelper = this.factory.create();
                }
            }
        }

        return this.legacyHelper;
    }

    // Prefers the cached token; otherwise moves a token from the legacy cache into the preferences
    public DataSource load() {
        DataSource accessToken = null;
        if (this.hasCachedToken()) {
            accessToken = this.loadFromPreferences();
        } else if (shouldCheckLegacyToken()) {
            accessToken = this.loadFromLegacyCache();
            if (accessToken != null) {
                // The token is saved to preferences before the legacy copy is cleared. On the next
                // load the key is present, so the legacy path is not taken again.
                this.save(accessToken);
                getLegacyHelper().clear();
            }
        }

        return accessToken;
    }

    public final boolean hasCachedToken() {
        return this.preferences.contains("com.facebook.AccessTokenManager.CachedAccessToken");
    }

    public final boolean shouldCheckLegacyToken() {
        // Reads the flag on every call rather than caching it, so a change takes effect at the
        // next clear or load.
        return SdkConfig.isLegacyCacheEnabled();
    }

    /**
     * Builds the legacy helper from the SdkConfig application context; it is called at most once
     * per store.
     */
    public static class LegacyHelperFactory {
        public LegacyHelperFactory() {
        }

        public LegacyTokenHelper create() {
            return new LegacyTokenHelper(SdkConfig.getApplicationContext());
        }
    }
}
