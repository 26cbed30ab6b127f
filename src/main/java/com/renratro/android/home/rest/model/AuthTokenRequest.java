/*
 * Request body holding the user name and password for an auth token.
 */
package com.renratro.android.home.rest.model;

public class AuthTokenRequest
{
    public String user;
    public String password;
}
