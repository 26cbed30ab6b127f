/*
 * Thin front for InternalAppEventsLogger. Each constructor builds or receives one internal logger,
 * and every log method forwards to it only when SdkConfig.isLoggingEnabled() is true at call time;
 * otherwise the event is dropped. setUserProperty and flush forward without that check. The static
 * members delegate to static methods on InternalAppEventsLogger or UserDataStore and need no
 * instance.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AppEventLogger {
    /**
     * Target of every instance call; set once by the constructor chain.
     */
    public InternalAppEventsLogger internalLogger;

    public AppEventLogger(Context context) {
        // Passes null for both the application id and the access token.
        this(new InternalAppEventsLogger(context, (String)null, (DataSource)null));
    }

    public AppEventLogger(Context context, String applicationId) {
        this(new InternalAppEventsLogger(context, applicationId, (DataSource)null));
    }

    /**
     * Builds the internal logger from an activity name instead of a Context.
     */
    public AppEventLogger(String activityName, String applicationId, DataSource accessToken) {
        this(new InternalAppEventsLogger(activityName, applicationId, accessToken));
    }

    @VisibleForTesting
    public AppEventLogger(InternalAppEventsLogger loggerImpl) {
        this.internalLogger = loggerImpl;
    }

    public void logEventName(String eventName) {
        if (SdkConfig.isLoggingEnabled()) {
            // A name-only event goes through the nullable-value path with both value and
            // parameters null.
            this.internalLogger.logEventWithNullableValue(eventName, (Double)null, (Bundle)null);
        }
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (SdkConfig.isLoggingEnabled()) {
            this.internalLogger.logEvent(eventName, parameters);
        }
    }

    public void logEventWithoutValue(String eventName, Bundle parameters) {
        if (SdkConfig.isLoggingEnabled()) {
            // Uses the same path as logEventName but keeps the parameters; logEvent instead calls
            // the internal logEvent method.
            this.internalLogger.logEventWithNullableValue(eventName, (Double)null, parameters);
        }
    }

    /**
     * Takes a primitive double, so a value is always present. logEventWithDoubleValue takes a
     * boxed Double that may be null and routes to the nullable-value method.
     */
    public void logEventWithValue(String eventName, double value, Bundle parameters) {
        if (SdkConfig.isLoggingEnabled()) {
            this.internalLogger.logEventWithValue(eventName, value, parameters);
        }
    }

    public void logEventWithDoubleValue(String eventName, Double value, Bundle parameters) {
        if (SdkConfig.isLoggingEnabled()) {
            this.internalLogger.logEventWithNullableValue(eventName, value, parameters);
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (SdkConfig.isLoggingEnabled()) {
            this.internalLogger.logPurchase(purchaseAmount, currency, parameters);
        }
    }

    public void logProductPurchase(String productId, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (SdkConfig.isLoggingEnabled()) {
            this.internalLogger.logProductPurchase(productId, purchaseAmount, currency, parameters);
        }
    }

    /**
     * Static, restricted to the library group and not gated by the logging flag.
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public static void setUserData(Map<String, String> userData) {
        UserDataStore.setUserData(userData);
    }

    public static String getAnonymousId() {
        return InternalAppEventsLogger.getAnonymousId();
    }

    /**
     * Not gated by isLoggingEnabled, unlike the log methods.
     */
    public void setUserProperty(String key, String value) {
        this.internalLogger.setUserProperty(key, value);
    }

    public void flush() {
        this.internalLogger.flush();
    }

    public static AppEventsLogger.FlushBehavior getFlushBehavior() {
        return InternalAppEventsLogger.getFlushBehavior();
    }

    public static Executor getExecutor() {
        return InternalAppEventsLogger.getExecutor();
    }
}
