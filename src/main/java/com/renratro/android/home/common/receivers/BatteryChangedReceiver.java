/*
 * Receives battery broadcasts and passes each action string to every listener that the shared
 * registry holds under the battery changed handler type.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.HandlerType;
import com.renratro.android.obfuscated.ListenerRegistry;

/**
 * BatteryChangedReceiver
 * <p/>
 * Accepts battery changed intents and notifies registered listeners
 * <p/>
 */
public class BatteryChangedReceiver extends BroadcastReceiver
{

    /** Fired whenever the battery state changes */
    public interface BatteryChangedListener
    {
        public void onBatteryChanged(Context context, String intentAction);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent or a null action is dropped, so listeners never receive a null action.
        if (intent != null && intent.getAction() != null)
        {
            // The listener list is fetched again on every broadcast, so listeners registered later
            // are included.
            for (BatteryChangedListener batteryChangedListener : ListenerRegistry.getInstance().<BatteryChangedListener>getListeners(HandlerType.battery_changed_handler))
            {
                batteryChangedListener.onBatteryChanged(context, intent.getAction());
            }
        }
    }

}
