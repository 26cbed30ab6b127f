package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Told when Firebase gives this install a new messaging token, for example on first start or
 * after the app's data was cleared. Implementations are registered in the HandlerRegistry under
 * "FirebaseTokenHandler"; each typically hands the token to the server that sends it pushes.
 */
public interface FirebaseTokenHandler {

    /**
     * Runs on the messaging service's thread. An exception thrown here is logged by the service
     * and does not keep the other handlers from getting the token.
     */
    void onTokenRefreshed(@NonNull Context context, @NonNull String token);
}
