/*
 * The application calls initialize first, which registers entries in ServiceLocator and
 * ServiceLocator2. It calls finishInitialization last, which reads a configuration flag and calls
 * RetryDelayCalculator.start only when the flag is set.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.common.http.retry.HttpRetryService;
import com.renratro.android.lib.provisioning.UnifiedSessionProvider;

/**
 * Fills the service locators with what the libraries look up by name, and once every other
 * registration is done, starts the work that depends on them.
 */
public final class ServiceLocatorInitializer {

    /**
     * Registers the application context under "AppContext" in both locators, and the classes the
     * libraries create or start by name. Runs early in Application.onCreate, before anything that
     * reads the context from a locator.
     */
    public void initialize(@NonNull Context context) {
        // getApplicationContext can return null, in which case the given context is stored as it
        // is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        ServiceLocator.getInstance().register("AppContext", appContext);
        ServiceLocator2.getInstance().register("AppContext", appContext);

        // A new session provider is made for every lookup, with the caller's context.
        ServiceLocator.getInstance().register("UnifiedSessionProvider", UnifiedSessionProvider.class);
        // Registered as a class, so each lookup builds a new instance.
        ServiceLocator.getInstance().register("HttpRetryService", HttpRetryService.class);
    }

    /**
     * Runs last in Application.onCreate. Retries stored by an earlier run are handed to processors
     * found in the locator, so the retry service is started only now that every processor is
     * registered, and only when HTTP retries are switched on.
     */
    public void finishInitialization(@NonNull Context context) {
        // Defaults to false when the configuration holds no value for the key.
        boolean retryEnabled = ConfigManager.getInstance().getValue("EnableHttpRetry", Boolean.class, false);
        if (retryEnabled) {
            RetryDelayCalculator.start(context);
        }
    }
}
