package com.renratro.android.home.account.model;

/**
 * Reply of the ID service. code is "valid", "invalid" or "max-attempts"; the tokens come with a
 * valid email code.
 */
public class RenratroIdCallResponse
{
    public String code;
    public String accessToken;
    public String refreshToken;
}
