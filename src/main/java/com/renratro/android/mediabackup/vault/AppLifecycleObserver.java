/*
 * Turns process-wide foreground and background transitions into analytics events. Application adds
 * an instance to the ProcessLifecycleOwner lifecycle, so onEnterForeground runs when the first
 * activity of the process starts and onEnterBackground runs when the last one stops. Both send an
 * event with an empty property map through EventLogger. Any exception is caught and written to the
 * error log, so a failed send never reaches lifecycle dispatch.
 */
package com.renratro.android.mediabackup.vault;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.EventLogger;

import java.util.HashMap;

public class AppLifecycleObserver implements LifecycleObserver {

    public Context context;
    public final Logger logger = LoggerFactory.getLogger(AppLifecycleObserver.class);

    public AppLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        try {
            HashMap props = new HashMap(2);
            EventLogger.logEvent(context, UIEvent.AppBackgrounded.toString(), props);
        } catch (Exception e) {
            logger.error("Exception while sending app backgrounded event from AppLifecycleObserver");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        // The launch time is stored on every start, including the first launch, before the
        // first-launch check decides whether an event is sent.
        UISetting.LastAppLaunch.setValue(context, System.currentTimeMillis());

        // don't send out app launch during first app launch
        if (!(Boolean) UISetting.IsFirstAppLaunch.getValue(context)) {
            try {
                HashMap props = new HashMap(2);
                EventLogger.logEvent(context, UIEvent.AppLaunched.toString(), props);
            } catch (Exception e) {
                logger.error("Exception while sending app launch event from AppLifecycleObserver");
            }
        }
    }
}
