/*
 * Walks the account recovery screens in order against a test backend that holds one unified
 * account. The retrieve screen takes the phone number, and the code screen takes the emailed code
 * one digit per field. The reset screen then shows the login, and the new-password screen saves
 * the password and signs the app in. next links each step to the following one: it waits for the
 * current screen to finish, then builds the screen named by the intent it started. It passes that
 * same intent along, so the new screen receives its extras.
 */
package com.renratro.android.mediabackup.vault.cognito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * B10: a user who remembers only the phone number gets a code by email, sees the login it belongs to, sets a new
 * password and is signed in with it; a wrong email code is shown on the code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CognitoRetrieveLogInActivityTest {

    private SignInService.UnifiedAccount account;

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
        account = BackendServer.instance.signIn.createUnified("kim@example.com", "5553332222", "oldpass1");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Waits until the screen finishes and opens the screen it started. */
    private static <T extends Activity> T next(Activity activity, Class<T> expected) throws Exception {
        // Waits first because the started intent is recorded only when the screen moves on;
        // reading it sooner returns null and the next line throws.
        SignInSupport.waitFor(activity::isFinishing);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the captured intent rather than a fresh one keeps whatever the previous
        // screen put in it, such as the retrieve key checked below.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static CognitoOtpVerifyActivity askForCode() throws Exception {
        CognitoRetrieveLogInActivity retrieve = Robolectric.buildActivity(CognitoRetrieveLogInActivity.class).setup().get();
        // The phone number goes into emailText, the screen's only key field.
        retrieve.emailText.setText("5553332222");
        retrieve.nextButton.performClick();
        return next(retrieve, CognitoOtpVerifyActivity.class);
    }

    private static void enter(CognitoOtpVerifyActivity activity, String code) {
        // Sets one character per digit field. A code longer than otpDigits throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves the trailing fields empty.
        for (int i = 0; i < code.length(); i++) {
            activity.otpDigits[i].setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void setsANewPasswordAndSignsIn() throws Exception {
        CognitoOtpVerifyActivity verify = askForCode();
        // The server keeps the sent code under the account's email, which is where the code went
        // even though the user gave the phone number.
        enter(verify, BackendServer.sentCode("kim@example.com"));

        CognitoResetPasswordActivity reset = next(verify, CognitoResetPasswordActivity.class);
        // The phone number typed earlier must have been resolved to the account's email, the login
        // shown to the user.
        assertEquals("kim@example.com", reset.retrieveKey);
        reset.resetPasswordButton.performClick();

        CognitoNewPasswordActivity newPassword = next(reset, CognitoNewPasswordActivity.class);
        newPassword.passwordText.setText("newpass12");
        newPassword.savePasswordButton.performClick();
        SignInSupport.waitFor(newPassword::isFinishing);

        // Reads the server's account object directly, so the saved password is visible without
        // another request.
        assertEquals("newpass12", account.password);
        assertEquals(account.customerId, DeviceSetting.AccountId.getValue(newPassword));
        assertEquals("kim@example.com", DeviceSetting.EmailAddress.getValue(newPassword));
    }

    @Test
    public void aWrongEmailCodeIsShown() throws Exception {
        CognitoOtpVerifyActivity verify = askForCode();
        String code = BackendServer.sentCode("kim@example.com");
        // Picks a code that cannot match: if the sent code is "000000" it types "111111", and
        // otherwise "000000".
        enter(verify, code.equals("000000") ? "111111" : "000000");

        // No button is pressed after the digits, so filling the last field must itself trigger the
        // check that shows the error view.
        SignInSupport.waitFor(() -> verify.findViewById(R.id.otp_invalid_error).getVisibility() == View.VISIBLE);
        assertTrue(!verify.isFinishing());
        // The old password staying in place shows that a wrong code changed nothing on the server.
        assertEquals("oldpass1", account.password);
    }
}
