/*
 * Declares a cloneable call whose execute returns an OkHttp Response or throws IOException.
 */
package com.renratro.android.obfuscated;

import okhttp3.Response;

import java.io.IOException;

public interface Call extends Cloneable {
    Response execute() throws IOException;
}
