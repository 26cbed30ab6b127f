/*
 * Wraps one Facebook SDK GraphRequest for the token's user: create builds it, setParameters sets
 * what it asks for, and executeAsync sends it, so parameters must be set before sending to take
 * effect.
 */
package com.renratro.android.obfuscated;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.GraphRequest;

/**
 * Asks Facebook's Graph API for the profile of the user a token belongs to. It wraps the Facebook
 * SDK's "me" GraphRequest; the fields wanted go in the "fields" parameter.
 */
public class ProfileRequest {

    public final GraphRequest request;

    public ProfileRequest(@NonNull GraphRequest request) {
        this.request = request;
    }

    /**
     * The callback gets the profile as a JSON object, or null with the error in the response.
     */
    public static ProfileRequest create(@NonNull DataSource accessToken, @NonNull GraphRequest.GraphJSONObjectCallback callback) {
        // The SDK token is read from the DataSource now, so a token changed later does not affect
        // this request.
        return new ProfileRequest(GraphRequest.newMeRequest(accessToken.getAccessToken(), callback));
    }

    public void setParameters(Bundle parameters) {
        request.setParameters(parameters);
    }

    /**
     * Sends the request off the main thread; the callback runs on the main thread.
     */
    public void executeAsync() {
        request.executeAsync();
    }
}
