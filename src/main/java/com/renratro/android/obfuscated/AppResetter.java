/*
 * Gathers screen helpers and the app reset. The keyboard methods return at once for a null
 * activity and skip the call when the input method service is absent. isLandscape, isLargeScreen
 * and getAppVersion read the current configuration, a boolean resource and the package info.
 * resetApp looks up two classes by resource id through ActivityLocator, runs the reset handler,
 * and then restarts the app at the reset screen in a cleared task.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

/**
 * Helpers the screens share: the soft keyboard and focus, the shape of the screen, the app's
 * version, and the reset that wipes the account's data from the device.
 */
public final class AppResetter {

    public static final Logger logger = LoggerFactory.getLogger(AppResetter.class);

    private AppResetter() {
    }

    /**
     * Hides the soft keyboard, whichever view of the activity it was opened for. Safe to call
     * when it is not showing, or before the activity's window is up.
     */
    public static void hideKeyboard(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        // With no focused view, the decor view still carries the window's token, which is all
        // hideSoftInputFromWindow needs.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the view that has the focus. Screens call this while they are
     * being created, before their window has the focus, so the window is also told to open the
     * keyboard once it gets it.
     */
    public static void showKeyboard(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Hands over to the two-argument overload, which requests focus again before asking
            // for the keyboard.
            showKeyboard(activity, view);
        }
    }

    /**
     * Gives the view the focus and opens the soft keyboard for it, as for a field of a dialog that
     * has just appeared.
     */
    public static void showKeyboard(@Nullable Activity activity, @NonNull View view) {
        if (activity == null) {
            return;
        }
        // The input method manager only shows the keyboard for the view that is focused, so focus
        // is requested first.
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // SHOW_IMPLICIT marks the request as one the user did not make directly, so the system
            // may choose not to show the keyboard.
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Takes the focus away from the field that holds it, so the field's focus handling runs and
     * the keyboard is not brought back for it.
     */
    public static void resetFocus(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    /**
     * Whether the screen is turned on its side, where the grids show more columns.
     */
    public static boolean isLandscape(@NonNull Context context) {
        // Reads the configuration current at the call, so the answer follows rotations without any
        // caching here.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the device is a tablet, as the flavour's isTablet resource says for its screen size.
     */
    public static boolean isLargeScreen(@NonNull Context context) {
        return context.getResources().getBoolean(com.renratro.android.mediabackup.vault.cricket.R.bool.isTablet);
    }

    /**
     * The version name of the installed app, for example "5.2.1", as the provisioning requests
     * report it. Null when the package manager cannot tell.
     */
    @Nullable
    public static String getAppVersion(@NonNull Context context) {
        try {
            // Looks up the app's own package by name; flags 0 return the basic package info, which
            // already holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Unable to read the app version", e);
            return null;
        }
    }

    /**
     * Wipes the account's data from the device and starts over at the reset screen, with nothing
     * of the old task left behind. The work is done by the handler the application registered
     * under app_reset_handler, so the caller should not be on the main thread.
     *
     * @param reason why the reset happens, handed to the handler; null when the caller does not say
     */
    public static void resetApp(@NonNull Context context, @Nullable ApplicationResetReason reason) {
        logger.info("Resetting the app, reason: %s", reason);

        // The handler class comes from ActivityLocator by resource id, so the class that runs is
        // chosen outside this method.
        Class<?> handlerClass = ActivityLocator.getInstance().findClass(R.id.app_reset_handler);
        BaseResetHandler handler;
        try {
            // newInstance needs an accessible no-argument constructor. A class that cannot be
            // created ends the reset here with an IllegalStateException before onReset runs, and a
            // class that is not a BaseResetHandler fails at the cast.
            handler = (BaseResetHandler) handlerClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("The reset handler " + handlerClass.getName() + " cannot be created", e);
        }
        // onReset is a direct call, so it returns before the reset screen is started, and whatever
        // it does synchronously is finished by then.
        handler.onReset(context, reason);

        Intent intent = new Intent(context, ActivityLocator.getInstance().findClass(R.id.app_reset_screen));
        // NEW_TASK together with CLEAR_TASK finishes every activity of the existing task and makes
        // the reset screen the root of a new one. CLEAR_TASK takes effect only with NEW_TASK, and
        // NEW_TASK also lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
