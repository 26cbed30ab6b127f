/*
 * Receives the result of an HTTP call: either a failure with its IOException, or a response whose
 * handling may itself throw IOException.
 */
package com.renratro.android.obfuscated;

import okhttp3.Response;

import java.io.IOException;

public interface RequestCallback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
