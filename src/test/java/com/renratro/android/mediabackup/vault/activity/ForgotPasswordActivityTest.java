/*
 * Walks a verified user from the forgot-password screen to the reset screen and through a full
 * sign-in with a new password. SignInSupport.startProcess runs before each test and is paired with
 * BackendServer.stop after it. The server records each code it mails, so BackendServer.sentCode
 * supplies what the user would read, and comparing the codes shows when a resend has happened.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * B4: a forgotten password gets a reset code by email; once a code is sent again, the resend link comes back after a
 * few seconds, even when the user left the screen meanwhile; the code and a new password on the reset screen sign
 * the user in with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void resetsThePasswordWithTheMailedCode() throws Exception {
        // The user is registered under both the email and the mdn maps, and is marked verified.
        SignInService.User user = new SignInService.User(BackendServer.instance.nextId());
        user.email = "max@example.com";
        user.mdn = "5556665555";
        user.password = "oldpass1";
        user.verified = true;
        BackendServer.instance.signIn.usersByEmail.put(user.email, user);
        BackendServer.instance.signIn.usersByMdn.put(user.mdn, user);

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.emailField.setText("max@example.com");
        forgot.submitButton.performClick();
        // The forgot screen finishes once the code is sent, and its next started activity is the
        // reset screen.
        SignInSupport.waitFor(forgot::isFinishing);
        Intent next = Shadows.shadowOf(forgot).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        String code = BackendServer.sentCode("max@example.com");
        assertNotNull(code);

        // The reset screen is built from that started intent, so it gets the extras the forgot
        // screen put in it.
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup();
        ResetPasswordActivity reset = controller.get();
        View resend = reset.findViewById(R.id.activity_reset_password_resend_code);
        resend.performClick();
        // Waiting until the sent code changes shows that the resend reached the server.
        SignInSupport.waitFor(() -> !code.equals(BackendServer.sentCode("max@example.com")));
        // This full pause-to-resume cycle imitates leaving the screen and coming back while the
        // resend link is disabled.
        controller.pause().stop().restart().start().resume();
        // Five seconds of main-looper time let the delay before the link comes back run out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());

        // The latest code is used, because the resend replaced the first one.
        reset.otpInput.setText(BackendServer.sentCode("max@example.com"));
        reset.passwordInput.setText("newpass12");
        reset.signInButton.performClick();
        SignInSupport.waitFor(reset::isFinishing);

        // The server's user now holds the new password, and the device stores the account id of
        // that user.
        assertEquals("newpass12", user.password);
        assertEquals(user.accountId, DeviceSetting.AccountId.getValue(reset));
        assertEquals(CellularScreenActivity.class.getName(),
                Shadows.shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }
}
