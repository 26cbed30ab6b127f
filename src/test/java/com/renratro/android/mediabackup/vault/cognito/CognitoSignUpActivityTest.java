/*
 * Covers unified-account sign-up. signUp fills the form, checks that the create button became
 * enabled, clicks it, and returns the code screen built from the intent the form started. The
 * tests then read the code the server texted to the phone and type either it or a code guaranteed
 * to be wrong into the digit fields. Finally they check whether the server made the account and
 * whether the app stored its tokens.
 */
package com.renratro.android.mediabackup.vault.cognito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowActivity;

/**
 * B8: unified-account sign-up asks the server for a code to the phone, and the code typed on the code screen
 * makes the account and signs the app in with its tokens; a wrong code is shown on the code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CognitoSignUpActivityTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Fills the sign-up form and returns the code screen it opens. */
    private static CognitoOtpVerifyActivity signUp(String email, String phone) throws Exception {
        CognitoSignUpActivity signUp = Robolectric.buildActivity(CognitoSignUpActivity.class).setup().get();
        signUp.emailText.setText(email);
        signUp.phoneText.setText(phone);
        signUp.passwordText.setText("secret123");
        signUp.eulaCheckBox.setChecked(true);
        // Requires all of the form, including the ticked EULA box, to have enabled the button
        // before the click.
        assertTrue(signUp.createAccountButton.isEnabled());
        signUp.createAccountButton.performClick();
        // The form finishes only after the server answers the code request; until then there is no
        // next intent to read.
        SignInSupport.waitFor(signUp::isFinishing);

        Intent next = Shadows.shadowOf(signUp).getNextStartedActivity();
        assertEquals(CognitoOtpVerifyActivity.class.getName(), next.getComponent().getClassName());
        // Built from the form's intent so the code screen receives what the form passed along.
        return Robolectric.buildActivity(CognitoOtpVerifyActivity.class, next).setup().get();
    }

    private static void enter(CognitoOtpVerifyActivity activity, String code) {
        for (int i = 0; i < code.length(); i++) {
            activity.otpDigits[i].setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void theTextedCodeMakesTheAccountAndSignsIn() throws Exception {
        CognitoOtpVerifyActivity verify = signUp("gus@example.com", "5557778888");
        // The code is looked up by phone number because sign-up sends it as a text to the phone.
        String code = BackendServer.sentCode("5557778888");
        // A null code would otherwise surface as a NullPointerException inside enter rather than
        // as a clear assertion failure.
        assertNotNull(code);

        enter(verify, code);
        // Entering the last digit is what submits the code; the screen finishing marks that the
        // account was made and the app signed in.
        SignInSupport.waitFor(verify::isFinishing);

        // The server indexes unified accounts by phone, so this lookup also shows the account was
        // filed under the number that was typed.
        SignInService.UnifiedAccount account = BackendServer.instance.signIn.unifiedByPhone.get("5557778888");
        assertEquals("gus@example.com", account.email);
        assertEquals("secret123", account.password);
        assertEquals(account.customerId, DeviceSetting.AccountId.getValue(verify));
        String idToken = DeviceSetting.IdToken.getValue(verify);
        // The stored id token, decoded as an auth token, must name the new customer id as its
        // subject.
        assertEquals(account.customerId, BackendServer.instance.token(idToken, BackendServer.TOKEN_AUTH).subject);
        ShadowActivity shadow = Shadows.shadowOf(verify);
        assertEquals(CellularScreenActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsShown() throws Exception {
        CognitoOtpVerifyActivity verify = signUp("hal@example.com", "5558889999");
        String code = BackendServer.sentCode("5558889999");

        // A code that cannot match: "000000", unless that is the real code, in which case
        // "111111".
        enter(verify, code.equals("000000") ? "111111" : "000000");
        SignInSupport.waitFor(() -> verify.otpErrorText.getVisibility() == View.VISIBLE);

        // No account under the phone number shows that the wrong code stopped creation.
        assertNull(BackendServer.instance.signIn.unifiedByPhone.get("5558889999"));
        assertTrue(!verify.isFinishing());
    }
}
