/*
 * Receives the app's alarm broadcasts and offers each action string to the handlers registered
 * under HANDLER_KEY in the HandlerRegistry. It stops at the first handler that returns true and
 * logs a warning if none does. Handlers get only the context and the action; the intent's extras
 * are not passed on.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.HandlerRegistry;

import java.util.List;

/**
 * AlarmReceiver
 * <p/>
 * Accepts the app's alarms and hands each to the registered alarm handlers
 * <p/>
 */
public class AlarmReceiver extends BroadcastReceiver
{
    public static final Logger logger = LoggerFactory.getLogger(AlarmReceiver.class);

    /**
     * Key under which alarm handlers are registered in the {@link HandlerRegistry}.
     */
    public static final String HANDLER_KEY = "AlarmHandler";

    /** Told when one of the app's alarms goes off */
    public interface AlarmHandler
    {
        /**
         * @return true when the handler took the alarm, false to leave it to the next one
         */
        public boolean handleAlarm(Context context, String action);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Alarms are told apart by their action alone, so one without is of no use to any
        // handler.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }

        // Handlers are asked in registration order until one takes the alarm.
        List<AlarmHandler> handlers = HandlerRegistry.getInstance().getHandlers(HANDLER_KEY);
        for (AlarmHandler handler : handlers)
        {
            if (handler.handleAlarm(context, intent.getAction()))
            {
                return;
            }
        }
        // Also reached when no handler is registered at all, because the loop then does not run.
        logger.warn("No handler took alarm %s", intent.getAction());
    }
}
