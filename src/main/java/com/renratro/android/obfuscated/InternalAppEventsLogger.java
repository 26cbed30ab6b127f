/*
 * Wraps one AppEventsLoggerAccess per instance and forwards each call to it, after turning the
 * app's DataSource token holder into the SDK's AccessToken. The static members reach state the SDK
 * keeps for the whole process: the anonymous id, the flush behavior and the analytics executor.
 * setUserProperty goes to UserDataStore instead of the wrapped logger, so it does not depend on
 * this instance's application id or token.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.AppEventsLoggerAccess;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.concurrent.Executor;

/**
 * The Facebook SDK's event logger behind the copied AppEventLogger, under the names it calls. The
 * events go to the SDK's own logger for the given application id and access token; a null id
 * takes the SDK's application id and a null token the current one.
 */
public class InternalAppEventsLogger {
    public final AppEventsLoggerAccess loggerImpl;

    public InternalAppEventsLogger(Context context, String applicationId, DataSource accessToken) {
        this.loggerImpl = new AppEventsLoggerAccess(context, applicationId, toAccessToken(accessToken));
    }

    /**
     * Takes an activity name where the other constructor takes a context.
     */
    public InternalAppEventsLogger(String activityName, String applicationId, DataSource accessToken) {
        this.loggerImpl = new AppEventsLoggerAccess(activityName, applicationId, toAccessToken(accessToken));
    }

    public static AccessToken toAccessToken(DataSource accessToken) {
        // A null holder passes a null token on to the SDK instead of failing here.
        return accessToken != null ? accessToken.getAccessToken() : null;
    }

    /**
     * Logs the event as one the SDK logged on its own; a null value logs no value to sum.
     */
    public void logEventWithNullableValue(String eventName, Double value, Bundle parameters) {
        // Uses the implicit variant of the call, while logEvent and logEventWithValue below use
        // the explicit one.
        loggerImpl.logEventImplicitly(eventName, value, parameters);
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggerImpl.logEvent(eventName, parameters);
    }

    public void logEventWithValue(String eventName, double value, Bundle parameters) {
        loggerImpl.logEvent(eventName, value, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // Also uses the implicit variant, as logProductPurchase does.
        loggerImpl.logPurchaseImplicitly(purchaseAmount, currency, parameters);
    }

    /**
     * Logs the named event with the amount and currency as its value.
     */
    public void logProductPurchase(String eventName, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        loggerImpl.logEventImplicitly(eventName, purchaseAmount, currency, parameters);
    }

    public static String getAnonymousId() {
        return AppEventsLoggerAccess.getAnonymousAppDeviceGUID();
    }

    /**
     * Sets one user data property; the SDK keeps it hashed beside the others and sends it with
     * later events.
     */
    public void setUserProperty(String key, String value) {
        // Passes a map with one entry, so each call sets exactly one key.
        UserDataStore.setUserData(Collections.singletonMap(key, value));
    }

    public void flush() {
        // Sends the queued events now instead of waiting for the SDK's flush behavior.
        loggerImpl.flush();
    }

    public static AppEventsLogger.FlushBehavior getFlushBehavior() {
        return AppEventsLoggerAccess.getFlushBehavior();
    }

    public static Executor getExecutor() {
        return AppEventsLoggerAccess.getAnalyticsExecutor();
    }
}
