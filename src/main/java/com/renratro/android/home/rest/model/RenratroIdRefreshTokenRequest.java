package com.renratro.android.home.rest.model;

/**
 * Request to RenratroId to refresh token.
 */
public class RenratroIdRefreshTokenRequest
{
    /**
     * Field name is the request JSON key, so renaming it changes the payload.
     */
    public String refreshToken;
}
