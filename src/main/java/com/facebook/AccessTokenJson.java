/*
 * Static forwards to AccessToken's package-private converters. toJson and fromJson turn a token
 * into its cached JSON form and back, and fromLegacyCache rebuilds a token from a bundle read out
 * of the legacy cache.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the SDK's package-private {@link AccessToken} conversions to the copied token store in
 * com.renratro.android.obfuscated: the JSON form the token cache keeps, and the bundle form of the
 * legacy cache.
 */
public final class AccessTokenJson {

    /**
     * Only the static forwards are used, so no instance is made.
     */
    private AccessTokenJson() {
    }

    public static JSONObject toJson(AccessToken accessToken) throws JSONException {
        return accessToken.toJSONObject();
    }

    public static AccessToken fromJson(JSONObject jsonObject) throws JSONException {
        return AccessToken.createFromJSONObject(jsonObject);
    }

    public static AccessToken fromLegacyCache(Bundle bundle) {
        return AccessToken.createFromLegacyCache(bundle);
    }
}
