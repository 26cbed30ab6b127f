/*
 * An immutable wrapper around one non-null AccessToken, with pass-through getters and factories
 * that rebuild it through AccessTokenJson from JSON or from a legacy Bundle.
 */
package com.renratro.android.obfuscated;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.AccessTokenJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook access token a login returned, as the welcome screen and SourceWithKeys carry it.
 * It wraps the Facebook SDK's AccessToken, which requests to Facebook take.
 */
public final class DataSource {

    @NonNull
    public final AccessToken accessToken;

    public DataSource(@NonNull AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The token text, which the provisioning request sends on to the server.
     */
    public String getToken() {
        return accessToken.getToken();
    }

    @NonNull
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * The JSON form the token cache keeps.
     */
    public JSONObject toJson() throws JSONException {
        return AccessTokenJson.toJson(accessToken);
    }

    public static DataSource fromJson(JSONObject jsonObject) throws JSONException {
        // A JSONException from AccessTokenJson passes to the caller; nothing here catches it or
        // falls back to a default token.
        return new DataSource(AccessTokenJson.fromJson(jsonObject));
    }

    /**
     * A token from the fields of the legacy cache, which carries no user id.
     */
    public static DataSource fromBundle(Bundle bundle) {
        // Unlike the JSON path, this declares no checked exception; what a Bundle without the
        // expected fields yields is left to AccessTokenJson.
        return new DataSource(AccessTokenJson.fromLegacyCache(bundle));
    }
}
