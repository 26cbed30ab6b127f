package com.renratro.android.home.rest.model;

/**
 * Auth token response object.
 */
public class RenratroIdAccessToken
{
    /**
     * Token response fields; names must match the JSON keys exactly because there are no
     * serialized-name annotations.
     */
    public String id_token;
    public String refresh_token;
    public String access_token;
}
