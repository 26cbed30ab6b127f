/*
 * Exercises the email and password log-in screen against a test backend that holds one unified
 * account, created fresh before each test. logIn builds the activity, fills its two fields and
 * clicks log in, then returns at once. Each test then waits, either for the activity to finish or
 * for an error dialog, and checks what the device settings and the server recorded.
 */
package com.renratro.android.mediabackup.vault.cognito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * B9: signing in to the unified account with email and password signs the app in with the account's tokens; a
 * wrong password is refused with an error and nothing stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CognitoLogInActivityTest {

    private SignInService.UnifiedAccount account;

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
        // Created after startProcess because it goes through the server instance that call sets
        // up. The returned account is kept to compare its customer id and assets later.
        account = BackendServer.instance.signIn.createUnified("jo@example.com", "5552221111", "secret123");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Returns right after the click while the result is still pending, so callers must wait before
     * asserting.
     */
    private static CognitoLogInActivity logIn(String email, String password) {
        CognitoLogInActivity activity = Robolectric.buildActivity(CognitoLogInActivity.class).setup().get();
        activity.emailText.setText(email);
        activity.passwordText.setText(password);
        activity.logInButton.performClick();
        return activity;
    }

    @Test
    public void signsTheAppInToTheAccount() throws Exception {
        // The email has an upper-case first letter and a trailing space, so the test passes only
        // if the log-in matches it to the account created in lower case without the space.
        CognitoLogInActivity activity = logIn("Jo@example.com ", "secret123");
        SignInSupport.waitFor(activity::isFinishing);

        assertEquals(account.customerId, DeviceSetting.AccountId.getValue(activity));
        String idToken = DeviceSetting.IdToken.getValue(activity);
        // Decodes the stored id token as an auth token and requires its subject to be the
        // account's customer id.
        assertEquals(account.customerId, BackendServer.instance.token(idToken, BackendServer.TOKEN_AUTH).subject);
        // Exactly one asset on the account shows that the log-in registered this device with it.
        assertEquals(1, account.assets.size());
        assertEquals(CellularScreenActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        CognitoLogInActivity activity = logIn("jo@example.com", "wrong1234");
        // The progress dialog is also a dialog, so waiting for any latest dialog could stop early.
        // The second condition holds out for a different dialog, the error.
        SignInSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != activity.progressDialog);

        // A null id token shows that the refused log-in stored nothing.
        assertNull(DeviceSetting.IdToken.getValue(activity));
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
