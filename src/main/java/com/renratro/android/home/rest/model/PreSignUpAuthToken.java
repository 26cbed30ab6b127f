package com.renratro.android.home.rest.model;

/**
 * Auth token issued before sign up, with its expiration.
 */
public class PreSignUpAuthToken
{
    public String authToken;
    /**
     * Primitive, so a missing value reads as zero.
     */
    public long expiration;
}
