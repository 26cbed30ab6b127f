package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;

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
}
