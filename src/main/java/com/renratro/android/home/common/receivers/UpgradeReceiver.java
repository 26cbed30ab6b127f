/*
 * Receives an app upgrade broadcast and passes its action string to each listener registered in
 * the shared registry under the app upgrade handler type.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.HandlerType;
import com.renratro.android.obfuscated.ListenerRegistry;

/**
 * UpgradeReceiver
 * <p/>
 * Accepts app upgraded intent and notifies registered app upgraded listeners
 * <p/>
 */
public class UpgradeReceiver extends BroadcastReceiver
{
    /**
     * Fired whenever an app has been upgraded
     */
    public interface AppUpgradeListener
    {
        public void onAppUpgraded(Context context, String intentAction);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any intent with a non-null action passes this test; a null intent or a null action
        // notifies no one.
        if (intent != null && (intent.getAction() != null || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())))
        {
            // Listeners are looked up on each broadcast and called in the order the registry's
            // list iterates.
            for (AppUpgradeListener appUpgradeListener : ListenerRegistry.getInstance().<AppUpgradeListener>getListeners(HandlerType.app_upgrade_handler))
            {
                appUpgradeListener.onAppUpgraded(context, intent.getAction());
            }
        }
    }
}
