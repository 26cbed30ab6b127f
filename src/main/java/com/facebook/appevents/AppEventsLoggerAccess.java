/*
 * Owns one AppEventsLoggerImpl and forwards each logging and flush call to it unchanged. The
 * logger is built either from a context or from an activity name, each with an application id and
 * a token. The static methods reach the SDK's shared logging state directly and need no instance.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.concurrent.Executor;

/**
 * Opens the SDK's package-private {@link AppEventsLoggerImpl} to the copied event logger in
 * com.renratro.android.obfuscated. Each call goes to the logger the SDK's own public loggers use.
 */
public class AppEventsLoggerAccess {

    /**
     * Fixed at construction; every instance method goes to this one logger.
     */
    private final AppEventsLoggerImpl loggerImpl;

    public AppEventsLoggerAccess(Context context, String applicationId, AccessToken accessToken) {
        this.loggerImpl = new AppEventsLoggerImpl(context, applicationId, accessToken);
    }

    /**
     * For callers that have an activity name but no context at hand.
     */
    public AppEventsLoggerAccess(String activityName, String applicationId, AccessToken accessToken) {
        this.loggerImpl = new AppEventsLoggerImpl(activityName, applicationId, accessToken);
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggerImpl.logEvent(eventName, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggerImpl.logEvent(eventName, valueToSum, parameters);
    }

    /**
     * valueToSum is a boxed Double here, so a caller can pass null for "no value". The primitive
     * overload above cannot express that.
     */
    public void logEventImplicitly(String eventName, Double valueToSum, Bundle parameters) {
        loggerImpl.logEventImplicitly(eventName, valueToSum, parameters);
    }

    /**
     * Amount and currency travel as separate arguments, so the logger gets the exact decimal
     * amount rather than a double.
     */
    public void logEventImplicitly(String eventName, BigDecimal purchaseAmount, Currency currency,
            Bundle parameters) {
        loggerImpl.logEventImplicitly(eventName, purchaseAmount, currency, parameters);
    }

    public void logPurchaseImplicitly(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        loggerImpl.logPurchaseImplicitly(purchaseAmount, currency, parameters);
    }

    /**
     * Sends the events queued so far now, rather than when the flush behavior would next trigger a
     * send.
     */
    public void flush() {
        loggerImpl.flush();
    }

    /**
     * The flush behavior is shared by all loggers, which is why this and the executor getter are
     * static.
     */
    public static AppEventsLogger.FlushBehavior getFlushBehavior() {
        return AppEventsLoggerImpl.getFlushBehavior();
    }

    public static Executor getAnalyticsExecutor() {
        return AppEventsLoggerImpl.getAnalyticsExecutor();
    }

    /**
     * The app-scoped anonymous device id that the SDK sends with every event.
     */
    public static String getAnonymousAppDeviceGUID() {
        // Reads the id through the SDK's application context, so the SDK must be initialized
        // before this is called.
        return AppEventsLoggerImpl.getAnonymousAppDeviceGUID(FacebookSdk.getApplicationContext());
    }
}
