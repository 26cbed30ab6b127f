/*
 * Robolectric tests of the one-time-code screen against a stub backend that issues and checks the
 * codes. Setup registers a user on the stub server by address and phone number, has it send a
 * first code, and writes matching device settings that mark the user as new. Each test builds the
 * activity and types a code through enter, then waits for the screen to finish or to show its
 * error. The second test also resends a code and, after running the queued job work, checks the
 * analytics events the reporting API received.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.AnalyticsTrackerTest;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * B3: a new user's code from the text sets the device up; a wrong code is shown, and a resent code then works.
 * The codes entered reach no analytics event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class UserOtpVerifyActivityTest {

    /**
     * A new user is built in setup for each test and shared with both tests.
     */
    private SignInService.User user;

    @Before
    public void signedUp() throws Exception {
        // Clears job work left queued by an earlier test, so runPending here only runs this test's
        // work.
        ShadowJobIntentService.reset();
        SignInSupport.startProcess();
        user = new SignInService.User(BackendServer.instance.nextId());
        user.email = "fay@example.com";
        user.mdn = "5553334444";
        user.password = "secret123";
        // Registered under both keys because the stub looks users up by address and by number; the
        // second test reads the same object back through usersByEmail.
        BackendServer.instance.signIn.usersByEmail.put(user.email, user);
        BackendServer.instance.signIn.usersByMdn.put(user.mdn, user);
        // The first code exists before the activity is built, so sentCode(user.mdn) already has a
        // value and the second test can keep it as first.
        BackendServer.instance.sendCode(user.mdn);

        // Writes the same address, number and password on the device, so the device and the stub
        // server describe one user.
        android.content.Context context = RuntimeEnvironment.getApplication();
        DeviceSetting.EmailAddress.setValue(context, user.email);
        DeviceSetting.Mdn.setValue(context, user.mdn);
        SecuredDeviceSetting.Password.setValue(context, user.password);
        DeviceSetting.NewUser.setValue(context, "New");
        DeviceSetting.DeviceUniqueId.setValue(context, "device-1_android");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Types one character into each digit box, so "123456" puts "1" in digitInputs[0] through "6"
     * in digitInputs[5]; a code longer than the boxes throws ArrayIndexOutOfBoundsException.
     */
    private static void enter(UserOtpVerifyActivity activity, String code) {
        for (int i = 0; i < code.length(); i++) {
            activity.digitInputs[i].setText(code.substring(i, i + 1));
        }
        // Fails the test if the button is still disabled once every digit is filled.
        assertTrue(activity.verifyButton.isEnabled());
        activity.verifyButton.performClick();
    }

    @Test
    public void theSentCodeSetsTheDeviceUp() throws Exception {
        UserOtpVerifyActivity activity = Robolectric.buildActivity(UserOtpVerifyActivity.class).setup().get();
        enter(activity, BackendServer.sentCode(user.mdn));
        // Verification completes off the test thread, so this polls until the activity finishes
        // before asserting.
        SignInSupport.waitFor(activity::isFinishing);

        assertEquals(CellularScreenActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stub server marked the user verified, and the device holds that user's account id.
        assertTrue(user.verified);
        assertEquals(user.accountId, DeviceSetting.AccountId.getValue(activity));
    }

    @Test
    public void aWrongCodeIsShownAndAResentCodeWorks() throws Exception {
        // Taken before the screen is built, so the resent code can later be told apart from it.
        String first = BackendServer.sentCode(user.mdn);
        UserOtpVerifyActivity activity = Robolectric.buildActivity(UserOtpVerifyActivity.class).setup().get();
        // Picks a code certain to differ from the one sent: "000000" unless that is the real code,
        // in which case "111111".
        enter(activity, first.equals("000000") ? "111111" : "000000");
        TextView error = activity.findViewById(R.id.otp_verify_error_note);
        // The error note appears only after the server's answer comes back, so this waits for it.
        SignInSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.otp_verify_code_not_found), error.getText().toString());
        assertFalse(user.verified);

        activity.findViewById(R.id.otp_verify_resend).performClick();
        // Resending has worked once the server's current code no longer equals first.
        SignInSupport.waitFor(() -> !first.equals(BackendServer.sentCode(user.mdn)));
        // Waiting for the resend request to finish keeps the next entry from racing it.
        SignInSupport.waitFor(() -> activity.pendingRequest.getStatus() == android.os.AsyncTask.Status.FINISHED);
        enter(activity, BackendServer.sentCode(user.mdn));
        SignInSupport.waitFor(activity::isFinishing);

        assertTrue(BackendServer.instance.signIn.usersByEmail.get(user.email).verified);
        assertEquals(BackendServer.instance.signIn.usersByEmail.get(user.email).accountId,
                DeviceSetting.AccountId.getValue(activity));

        // Runs the queued job work so that logged events have reached the stub reporting API
        // before they are read.
        ShadowJobIntentService.runPending();
        int validations = 0;
        for (JsonObject event : AnalyticsTrackerTest.sentEvents()) {
            // One wrong and one right entry give two validation events; each event is also checked
            // to carry no otp field.
            validations += event.get("eventType").getAsString().equals("OTPCodeValidate") ? 1 : 0;
            assertFalse(event.has("otp"));
        }
        assertEquals(2, validations);
    }
}
