/*
 * A read-only pair of strings that implementers supply.
 */
package com.renratro.android.obfuscated;

/**
 * One HTTP header: a name and its value. Request headers are sent in list order, and response
 * headers are handed to the response handlers as an array.
 */
public interface Header {

    String getName();

    String getValue();
}
