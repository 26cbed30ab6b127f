/*
 * Starts the sign-in stubs for each test and seeds users straight into the stub service's email
 * and number maps. Each test then fills the email and password fields and clicks continue. A
 * correct password for a verified user must finish the screen and start the cellular screen. It
 * must also leave the device registered at the server, with the account id, device id and password
 * guid stored locally and setup marked complete. A wrong password must raise the provision error
 * while setup stays incomplete, and an unverified user must be sent a code and moved to the code
 * screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
 * B1: signing in with email and password sets the device up at the server and goes on; a wrong password is shown
 * on the screen; an account whose code is not checked yet is sent a code and goes to the code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSignInActivityTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Registers the user under both its email and its number, so a lookup by either finds it. Each
     * user takes the server's next id.
     */
    private static SignInService.User user(String email, String mdn, String password, boolean verified) {
        SignInService signIn = BackendServer.instance.signIn;
        SignInService.User user = new SignInService.User(BackendServer.instance.nextId());
        user.email = email;
        user.mdn = mdn;
        user.password = password;
        user.verified = verified;
        signIn.usersByEmail.put(email, user);
        signIn.usersByMdn.put(mdn, user);
        return user;
    }

    private static UserSignInActivity signIn(String email, String password) {
        UserSignInActivity activity = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_input_space).findViewById(R.id.input_item_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.password_input_space).findViewById(R.id.input_item_edit)).setText(password);
        // Continue must be enabled once both fields hold text; otherwise the test fails here,
        // before any click.
        assertTrue(activity.continueButton.isEnabled());
        activity.continueButton.performClick();
        return activity;
    }

    @Test
    public void signsInAndSetsTheDeviceUp() throws Exception {
        SignInService.User user = user("ann@example.com", "5551234567", "secret123", true);

        UserSignInActivity activity = signIn("ann@example.com", "secret123");
        // Sign-in answers asynchronously, so nothing is checked until the screen has finished.
        SignInSupport.waitFor(activity::isFinishing);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CellularScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.accountId, DeviceSetting.AccountId.getValue(activity));
        // The device is looked up by the id the app stored. It must belong to the same account and
        // carry the password guid that was saved on the device.
        SignInService.Device device = BackendServer.instance.signIn.devices.get(DeviceSetting.DeviceId.getValue(activity));
        assertEquals(user.accountId, device.accountId);
        assertEquals(device.passwordGuid, DeviceSetting.DevicePasswordGuid.getValue(activity));
        assertEquals(true, DeviceSetting.SetupCompleted.getValue(activity));
    }

    @Test
    public void showsAWrongPasswordAndSendsAnUncheckedAccountACode() throws Exception {
        user("bob@example.com", "5559876543", "secret123", true);
        user("cy@example.com", "5550001111", "secret123", false);

        UserSignInActivity wrong = signIn("bob@example.com", "wrong1234");
        // A wrong password does not finish the screen, so the test waits on the activity's error
        // flag instead.
        SignInSupport.waitFor(() -> wrong.hasProvisionError);
        TextView subHeading = wrong.findViewById(R.id.activity_user_sign_in_sub_heading);
        assertEquals(wrong.getString(R.string.sign_in_account_already_provisioned), subHeading.getText().toString());
        // The refused sign-in leaves setup marked as not completed.
        assertEquals(false, DeviceSetting.SetupCompleted.getValue(wrong));

        UserSignInActivity unchecked = signIn("cy@example.com", "secret123");
        // An unverified account also finishes the screen, but it must go to the code screen rather
        // than the cellular one.
        SignInSupport.waitFor(unchecked::isFinishing);
        assertEquals(UserOtpVerifyActivity.class.getName(),
                Shadows.shadowOf(unchecked).getNextStartedActivity().getComponent().getClassName());
        // The stub holds a code for the unverified user's number, showing the sign-in asked for
        // one before moving on.
        assertTrue(BackendServer.sentCode("5550001111") != null);
    }
}
