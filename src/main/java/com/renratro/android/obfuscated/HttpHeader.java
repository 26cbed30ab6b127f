/*
 * Plain header pair that both Gson and the header helpers can use.
 */
package com.renratro.android.obfuscated;

/**
 * Header held as two plain fields, so Gson can read the header lists the server sends with upload
 * and download urls, for example {"name": "x-amz-acl", "value": "private"}.
 */
public class HttpHeader implements Header {

    /**
     * Gson fills these by field name, so renaming them breaks reading the server's JSON.
     */
    public String name;
    public String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
