/*
 * Swaps the process-wide HandlerRegistry for an empty one, registers two message processors (one
 * that throws) and one token handler, and drives a created FirebaseMessagingService directly. The
 * received list logs every delivery in call order, and one assertion at the end checks the whole
 * sequence. The app's registry is restored after each test.
 */
package com.renratro.android.lib.common.firebase;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.renratro.android.obfuscated.FirebaseMessageProcessor;
import com.renratro.android.obfuscated.FirebaseTokenHandler;
import com.renratro.android.obfuscated.HandlerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * L3: a push message from a sender is handed to every registered message processor, even when one
 * of them fails, and a new messaging token to every token handler; a message without a sender
 * reaches none.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * Shared by the handler lambdas below and reset only because each test gets a new instance.
     */
    private final List<String> received = new ArrayList<>();

    private HandlerRegistry appRegistry;

    /** The test's handlers go to a registry of their own; the app's (with its config providers) comes back after. */
    @Before
    public void setUp() {
        appRegistry = HandlerRegistry.instance;
        // With the field null, getInstance must hand back a usable registry for the registrations
        // below. The saved instance is restored in tearDown, so later tests see the app's
        // handlers.
        HandlerRegistry.instance = null;
    }

    @After
    public void tearDown() {
        HandlerRegistry.instance = appRegistry;
    }

    private static RemoteMessage message(String from, String body) {
        Bundle bundle = new Bundle();
        // A null sender leaves the "from" key out of the bundle entirely, and that key is what
        // RemoteMessage.getFrom reads.
        if (from != null) {
            bundle.putString("from", from);
        }
        bundle.putString("body", body);
        return new RemoteMessage(bundle);
    }

    @Test
    public void messagesAndTokensReachTheRegisteredHandlers() {
        // This processor always throws. The other processor must still receive the message for the
        // expected list to hold.
        HandlerRegistry.getInstance().register("FirebaseMessageProcessor", (FirebaseMessageProcessor) (context, message) -> {
            throw new IllegalStateException("not for this processor");
        });
        HandlerRegistry.getInstance().register("FirebaseMessageProcessor",
                (FirebaseMessageProcessor) (context, message) -> received.add(message.getFrom() + ":" + message.getData().get("body")));
        HandlerRegistry.getInstance().register("FirebaseTokenHandler",
                (FirebaseTokenHandler) (context, token) -> received.add("token:" + token));
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();

        service.onMessageReceived(message("sender-1", "hello"));
        // This message has no sender, so it must reach no processor and add nothing to the list.
        service.onMessageReceived(message(null, "anonymous"));
        service.onNewToken("token-2");

        // Exactly these two entries, in this order. For example, had the anonymous message been
        // delivered, "null:anonymous" would appear between them.
        assertEquals(Arrays.asList("sender-1:hello", "token:token-2"), received);
    }
}
