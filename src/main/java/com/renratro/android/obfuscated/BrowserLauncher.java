/*
 * Builds an ACTION_VIEW intent for the url and starts it from the given context, catching only the
 * case where no app can handle it.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Opens web pages outside the app, in whatever the user has chosen to view links with.
 */
public final class BrowserLauncher {
    public static final Logger logger = LoggerFactory.getLogger(BrowserLauncher.class);

    /**
     * Hands the url to the system. Outside an activity the browser is started in a new task. A
     * device with nothing to open the url with only logs it.
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // On Android, starting an activity from a context that is not an activity throws an
            // AndroidRuntimeException unless this flag is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Other failures, such as a SecurityException, are not caught here and reach the
            // caller.
            logger.warn("No application to open url %s", e, url);
        }
    }
}
