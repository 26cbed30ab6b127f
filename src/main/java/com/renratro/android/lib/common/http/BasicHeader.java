/*
 * Adds no fields or behaviour to HttpHeader; it only makes a public constructor from a name and a
 * value.
 */
package com.renratro.android.lib.common.http;

import com.renratro.android.obfuscated.HttpHeader;

/**
 * Header built from a name and a value. The executor also uses it for every response header, where
 * the status line comes with a null name.
 */
public class BasicHeader extends HttpHeader {

    public BasicHeader(String name, String value) {
        super(name, value);
    }
}
