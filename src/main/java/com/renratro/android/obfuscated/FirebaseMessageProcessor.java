package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Handles push messages that arrive through the app's Firebase messaging service.
 * Implementations are registered in the HandlerRegistry under "FirebaseMessageProcessor"; every
 * one of them is given every message that names a sender, and each decides from the message's
 * data whether it is meant for it.
 */
public interface FirebaseMessageProcessor {

    /**
     * Runs on the messaging service's thread. An exception thrown here is logged by the service
     * and does not keep the other processors from getting the message.
     */
    void processMessage(@NonNull Context context, @NonNull RemoteMessage message);
}
