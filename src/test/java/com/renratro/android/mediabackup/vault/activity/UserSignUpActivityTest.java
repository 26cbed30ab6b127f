/*
 * Fills the sign-up form after ticking the EULA box and clicks sign up, with the stub sign-in
 * service started and stopped around each test. A new address must finish the screen and open the
 * code screen. The server must then hold the user unverified, with the number stored as digits
 * only and a code sent to it. An address already held by a verified user must leave the screen
 * open, with the blocked flag set, the already-provisioned text shown and the button disabled.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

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
 * B2: signing up registers the user at the server, which sends a code to the phone, and opens the code screen; an
 * address already in use is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSignUpActivityTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    private static UserSignUpActivity signUp(String mdn, String email, String password) {
        UserSignUpActivity activity = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        // Ticking the EULA box is part of completing the form, and the button is checked for being
        // enabled only after every field is filled.
        activity.eulaView.checkBox.setChecked(true);
        ((EditText) activity.findViewById(R.id.mdn_input_space).findViewById(R.id.input_item_edit)).setText(mdn);
        ((EditText) activity.findViewById(R.id.email_input_space).findViewById(R.id.input_item_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.password_input_space).findViewById(R.id.input_item_edit)).setText(password);
        assertTrue(activity.signUpButton.isEnabled());
        activity.signUpButton.performClick();
        return activity;
    }

    @Test
    public void registersTheUserAndOpensTheCodeScreen() throws Exception {
        // The number is typed with brackets, a space and a dash. The mdn check below shows the
        // server receives it with those removed.
        UserSignUpActivity activity = signUp("(555) 222-3333", "dee@example.com", "secret123");
        SignInSupport.waitFor(activity::isFinishing);

        assertEquals(UserOtpVerifyActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SignInService.User user = BackendServer.instance.signIn.usersByEmail.get("dee@example.com");
        assertEquals("5552223333", user.mdn);
        assertEquals("secret123", user.password);
        assertFalse(user.verified);
        assertNotNull(BackendServer.sentCode("5552223333"));
    }

    @Test
    public void refusesAnAddressInUse() throws Exception {
        // The existing user shares only its email with the sign-up below; its number differs.
        SignInService.User user = new SignInService.User(BackendServer.instance.nextId());
        user.email = "eve@example.com";
        user.mdn = "5554445555";
        user.verified = true;
        BackendServer.instance.signIn.usersByEmail.put(user.email, user);
        BackendServer.instance.signIn.usersByMdn.put(user.mdn, user);

        UserSignUpActivity activity = signUp("5556667777", "eve@example.com", "secret123");
        // A refused sign-up does not finish the screen, so the wait is on the accountBlocked flag.
        SignInSupport.waitFor(() -> activity.accountBlocked);

        TextView subHeading = activity.findViewById(R.id.activity_user_sign_up_sub_heading);
        assertEquals(activity.getString(R.string.sign_up_account_already_provisioned), subHeading.getText().toString());
        // After the refusal the button is disabled, so the same form cannot be sent again as it
        // stands.
        assertFalse(activity.signUpButton.isEnabled());
        assertFalse(activity.isFinishing());
    }
}
