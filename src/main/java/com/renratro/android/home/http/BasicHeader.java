/*
 * Adds nothing to HttpHeader but a public constructor that passes the name and value unchanged.
 */
package com.renratro.android.home.http;

import com.renratro.android.obfuscated.HttpHeader;

/**
 * Header built in code from a name and a value, for the header lists of the app's REST clients.
 */
public class BasicHeader extends HttpHeader
{

    public BasicHeader(String name, String value)
    {
        super(name, value);
    }

}
