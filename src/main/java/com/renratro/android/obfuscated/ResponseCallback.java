/*
 * One untyped argument carries both success and failure, so receivers tell them apart by type.
 */
package com.renratro.android.obfuscated;

/**
 * Receives the outcome of a CognitoApiTask on the main thread: the server's reply object, or the
 * exception the request failed with. Screens pass a method reference and check the type.
 */
public interface ResponseCallback {

    void onResponse(Object response);
}
