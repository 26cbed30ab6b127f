/*
 * Ties a Play services SMS retriever session to an activity through a per-activity SMSReceiver.
 * start first stops any receiver of that activity, registers a new one for SMS_RETRIEVED_ACTION
 * under the send permission, records it in receivers, and then asks Play services to start
 * listening. stop removes the record, detaches the callback and unregisters the receiver. Both
 * methods are synchronized on the class, so the map and the registrations change together.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reads the verification code from the SMS it arrives in, so the user need not type it. Google
 * Play services hands over a message that carries the app's hash; an SMSReceiver registered for
 * the screen takes the code out of it and passes it to the screen.
 */
public final class SmsRetrieverHelper {

    public static final Logger logger = LoggerFactory.getLogger(SmsRetrieverHelper.class);

    /**
     * The receiver each screen registered, so stop can take the right one off again. Weak, so a
     * screen that was not stopped is not held.
     */
    public static final Map<Activity, SMSReceiver> receivers = new WeakHashMap<>();

    private SmsRetrieverHelper() {
    }

    /**
     * Starts listening for the next SMS for this screen; the code, a timeout or an error reaches
     * the callback. Play services listens for five minutes. Starting again replaces the earlier
     * listening, as when a new code is requested.
     */
    public static synchronized void start(@NonNull Activity activity, @NonNull SMSReceiver.SmsCodeCallback callback) {
        // The earlier receiver is cleared first, so one activity never has two registered at once.
        stop(activity);

        SMSReceiver receiver = new SMSReceiver();
        receiver.setCallback(callback);
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The broadcast comes from Play services, which holds the permission asked for here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, a receiver for broadcasts sent by another app must be registered with
            // RECEIVER_EXPORTED.
            activity.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        // Recorded before the retriever starts, so a failure below leaves the receiver registered
        // until stop is called.
        receivers.put(activity, receiver);

        try {
            SmsRetriever.getClient(activity).startSmsRetriever()
                    .addOnSuccessListener(result -> logger.debug("SMS retriever started"))
                    .addOnFailureListener(e -> {
                        logger.error("Unable to start the SMS retriever", e);
                        // Play services reports failures asynchronously through this listener, so
                        // onError may arrive after start has returned.
                        callback.onError(e.getMessage());
                    });
        } catch (RuntimeException e) {
            // Thrown where Play services is missing from the device; the code is then typed.
            logger.error("Unable to start the SMS retriever", e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Stops passing codes to the screen. Does nothing when it was not listening.
     */
    public static synchronized void stop(@NonNull Activity activity) {
        SMSReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            receiver.setCallback(null);
            // The receiver has already left the map, so a second stop for the same activity finds
            // nothing and does nothing.
            activity.unregisterReceiver(receiver);
        }
    }
}
