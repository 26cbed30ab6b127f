/*
 * Receives Firebase push callbacks and passes them to handlers looked up by name in the
 * HandlerRegistry singleton. Token refreshes go to every registered FirebaseTokenHandler, and
 * incoming messages go to every registered FirebaseMessageProcessor, each along with this service.
 * Each handler call is wrapped in its own try/catch, so one failing handler is logged and the rest
 * still run. The deleted-message, send-error and sent callbacks only call the superclass and log.
 */
package com.renratro.android.lib.common.firebase;

import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.FirebaseMessageProcessor;
import com.renratro.android.obfuscated.FirebaseTokenHandler;
import com.renratro.android.obfuscated.HandlerRegistry;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

/**
 * FirebaseMessagingService instance that will handle message receipt from the Firebase push
 * messaging service and distribute messages to registered handlers.
 * <p>
 * This class will keep track of processors by checking out the {@link HandlerRegistry} for
 * implementers of {@link FirebaseMessageProcessor}.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public final Logger logger = LoggerFactory.getLogger(FirebaseMessagingService.class);

    @Override
    public void onNewToken(String s) {
        logger.info("Firebase notified device that token has refreshed.");

        List<FirebaseTokenHandler> handlers = HandlerRegistry.getInstance().getHandlers("FirebaseTokenHandler");
        // An empty list ends the callback here; the loop below would do nothing in that case
        // either.
        if (handlers.isEmpty()) {
            return;
        }

        for (FirebaseTokenHandler handler : handlers) {
            // A failing handler is logged under its class name, and the loop goes on to the
            // remaining handlers.
            try {
                handler.onTokenRefreshed(FirebaseMessagingService.this, s);
            } catch (Exception e) {
                logger.error("Firebase: Failed to handle token refresh: %s", e, handler.getClass().getName());
            }
        }
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        logger.debug("Delete messages called");
    }

    @Override
    public void onSendError(String msgId, Exception ex) {
        super.onSendError(msgId, ex);
        logger.debug("Send error messageId{%s}", ex, msgId);
    }

    @Override
    public void onMessageSent(String msgid) {
        super.onMessageSent(msgid);
        logger.debug("Sent message: " + msgid);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final String from = remoteMessage.getFrom();

        // The key/value dump is built only when debug logging is on, so the string formatting is
        // skipped otherwise.
        if (logger.isDebugEnabled()) {

            final Map<String, String> data = remoteMessage.getData();
            final StringBuilder sbuilder = new StringBuilder();

            sbuilder.append(String.format("google.sent_time[%s]", remoteMessage.getSentTime()));
            sbuilder.append(String.format(" google.ttl[%s]", remoteMessage.getTtl()));

            for(final String key : data.keySet()) {
                sbuilder.append(String.format(" %s[%s]", key, data.get(key).toString()));
            }
            logger.debug("Firebase message from %s, received: %s", from, sbuilder.toString());

        }

        // Messages with no sender are logged but dropped before any processor sees them.
        if (TextUtils.isEmpty(from)) {
            return;
        }

        List<FirebaseMessageProcessor> handlers = HandlerRegistry.getInstance().getHandlers("FirebaseMessageProcessor");
        for (FirebaseMessageProcessor handler : handlers) {
            // Each processor is isolated as in onNewToken, so an exception in one does not stop
            // delivery to the others.
            try {
                logger.debug("Giving Firebase message to processor %s", handler.getClass().getName());
                handler.processMessage(FirebaseMessagingService.this,
                        remoteMessage);
            } catch (Exception e) {
                logger.error("Unable to process Firebase message using %s", e,
                        handler.getClass().getName());
            }
        }
    }
}
