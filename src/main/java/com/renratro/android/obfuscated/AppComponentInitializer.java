/*
 * Sets up, once per process, how the app reacts to connectivity, battery and alarm broadcasts. The
 * handlers are put in the registries first, then the receivers are registered on the application
 * context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.receivers.AlarmReceiver;
import com.renratro.android.home.common.receivers.BatteryChangedReceiver;
import com.renratro.android.home.common.receivers.NetworkChangedReceiver;

/**
 * Wires the app's reactions to network and battery changes and to its alarms: the handlers go
 * into the {@link ListenerRegistry} and the {@link HandlerRegistry}, and the receivers that call
 * them are registered for the life of the process.
 */
public final class AppComponentInitializer {

    /**
     * Must run once, from Application.onCreate; a second call would register every handler and
     * receiver again. The receivers are registered in code because connectivity and battery
     * broadcasts no longer reach receivers declared in the manifest. The connectivity broadcast is
     * sticky, so it arrives once right away; NetworkChangedReceiver skips that first delivery.
     */
    public void initialize(@NonNull Context context) {
        // One handler serves both kinds of change; it tells them apart by the action.
        ConnectivityChangeHandler connectivityChangeHandler = new ConnectivityChangeHandler();
        // The same instance is added under both types, so network and battery events both reach
        // it.
        ListenerRegistry.getInstance().addListener(HandlerType.network_changed_handler, connectivityChangeHandler);
        ListenerRegistry.getInstance().addListener(HandlerType.battery_changed_handler, connectivityChangeHandler);
        HandlerRegistry.getInstance().register(AlarmReceiver.HANDLER_KEY, new ServerRetryAlarmHandler());

        // Falls back to the given context when it has no application context. Receivers registered
        // on the application context live as long as the process.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // The handlers are already in place, so the broadcasts that arrive at once find them.
        appContext.registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // ACTION_BATTERY_CHANGED is sticky too, so it is delivered as soon as the receiver is
        // registered. Power being plugged in or out comes through the same receiver.
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        appContext.registerReceiver(new BatteryChangedReceiver(), batteryFilter);
    }
}
