/*
 * Greets a user who is not signed in and leads to sign-up or sign-in after the storage permission
 * has been asked for. A button stores its target in pendingScreen and either opens it at once,
 * when the permission is already held, or requests the permission. onRequestPermissionsResult then
 * reports the answer and opens the stored screen. While the screen is stopped,
 * finishWhenSetupCompleted polls the setup flag on a main-thread handler and closes the screen
 * once setup is done.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.PermissionChecker;

/**
 * The welcome screen used without the onboarding pages: a short greeting with Sign up and Sign in.
 * Each button first asks for the storage permission, which the backup needs, and opens its screen
 * once the request is answered, whatever the answer. The app also comes back here after a reset.
 */
public class LegacyWelcomeActivity extends AppCompatActivity {

    /**
     * Checked in onRequestPermissionsResult, so results for any other request open nothing.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 0;

    /**
     * The screen to open once the permission request is answered, or null when none was asked
     * for.
     */
    public Class<?> pendingScreen;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legacy_welcome);
        // Bound to the main looper, so the delayed setup checks run on the UI thread alongside the
        // lifecycle calls.
        handler = new Handler(Looper.getMainLooper());

        Button signUpButton = findViewById(R.id.legacy_welcome_sign_up_button);
        Button signInButton = findViewById(R.id.legacy_welcome_sign_in_button);
        signUpButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackClick(this, UIView.SignUp, UIEventScreen.Welcome);
            openAfterPermission(UserSignUpActivity.class);
        });
        signInButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackClick(this, UIView.SignIn, UIEventScreen.Welcome);
            openAfterPermission(UserSignInActivity.class);
        });

        AnalyticsTracker2.trackScreen(this, UIEventScreen.Welcome);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The sign-in screens finish on their own; this one goes once the account is set up.
        finishWhenSetupCompleted();
    }

    @Override
    public void onDestroy() {
        // Pending checks are dropped before the screen goes, so none runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != STORAGE_PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0 && PermissionChecker.hasStoragePermission(this);
        // The answer is only reported; the chosen screen opens either way.
        AnalyticsTracker2.trackClick(this, granted ? UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled, UIEventScreen.Welcome);
        openPendingScreen();
    }

    public final void openAfterPermission(Class<?> screen) {
        // A later tap replaces the target, so only the last button pressed opens.
        pendingScreen = screen;
        if (PermissionChecker.hasStoragePermission(this)) {
            openPendingScreen();
            return;
        }
        AnalyticsTracker2.logViewShown(this, UIView.OSMediaPermissionsPopup, UIEventScreen.Welcome, null);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Opens the screen asked for, once: the field is cleared so a second answer opens nothing.
     */
    public final void openPendingScreen() {
        if (pendingScreen != null) {
            startActivity(new Intent(this, pendingScreen));
            pendingScreen = null;
        }
    }

    /**
     * Checks once a second while the screen is hidden and closes it when setup has completed.
     */
    public final void finishWhenSetupCompleted() {
        // Clearing first keeps at most one check pending, even when onStop runs again.
        handler.removeCallbacksAndMessages(null);
        // Example: setup completes 2.5 s after the screen is hidden. The checks at 1 s and 2 s see
        // false, and the one at 3 s finishes the screen.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(this)) {
            finish();
        } else if (!isFinishing()) {
            handler.postDelayed(() -> {
                // Polling stops once the screen has focus again or is destroyed; the next onStop
                // starts it again.
                if (!isDestroyed() && !hasWindowFocus()) {
                    finishWhenSetupCompleted();
                }
            }, 1000);
        }
    }
}
