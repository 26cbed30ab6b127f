package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.HandlerType;
import com.renratro.android.obfuscated.ListenerRegistry;

/**
 * NetworkChangedReceiver
 * <p/>
 * Accepts connectivity changed intents and notifies registered listeners
 * <p/>
 */
public class NetworkChangedReceiver extends BroadcastReceiver
{
    /**
     * Fired whenever network type has changed.
     */
    public interface NetworkChangedListener
    {
        public void onNetworkChanged(Context context, String intentAction);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent or action ends processing before any listener is looked up.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }

        // Skip the initial sticky broadcast to avoid overcalling NetworkChangedListener
        if (isInitialStickyBroadcast())
        {
            return;
        }

        // Listeners run synchronously in registry order with the non-null action.
        for (NetworkChangedListener networkChangedListener : ListenerRegistry.getInstance().<NetworkChangedListener>getListeners(HandlerType.network_changed_handler))
        {
            networkChangedListener.onNetworkChanged(context, intent.getAction());
        }
    }

}
