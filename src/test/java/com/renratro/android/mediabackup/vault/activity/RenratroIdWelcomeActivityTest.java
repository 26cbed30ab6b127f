/*
 * Walks the ID sign-in flow under Robolectric against the stub sign-in server: email, mailed code,
 * phone number, then texted code. The helper opened drains the intents a screen started until one
 * targets the expected screen, then builds that screen from it, so each step is driven by the
 * intent the one before it started. One test checks that the server linked the email, the phone
 * and the account id. The other removes the access token before the texted code is entered and
 * checks the error shown.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.SignInSupport;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * B6: ID sign-in by code: a code mailed to the address signs in to the ID service and provisions the device; the
 * screens then ask for the phone, whose texted code adds it to the user and leads on to the cellular screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RenratroIdWelcomeActivityTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
        // Both storage permissions are granted on the application up front, before any screen
        // opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Waits until the screen starts the expected one, skipping the animation screen, and opens it. */
    private static <T extends Activity> T opened(Activity activity, Class<T> expected) throws Exception {
        Intent found = null;
        java.util.List<String> seen = new java.util.ArrayList<>();
        // Up to 500 rounds, each idling the main looper and sleeping 20 ms, gives about ten
        // seconds before giving up; work off the main thread can post to the looper between
        // rounds.
        for (int i = 0; i < 500 && found == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            // Every started intent is drained and its short class name recorded for the failure
            // message; intents before the expected one, such as the animation screen, are passed
            // over.
            for (Intent intent; found == null && (intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                seen.add(intent.getComponent().getShortClassName());
                found = intent.getComponent().getClassName().equals(expected.getName()) ? intent : null;
            }
        }
        // If the expected screen never opened, the failure names the screens that did.
        assertNotNull(expected.getSimpleName() + " not opened, only " + seen, found);
        return Robolectric.buildActivity(expected, found).setup().get();
    }

    /** Signs in by the mailed code and gives the phone number: the screen for the texted code opens. */
    private static RenratroIdEnterOtpActivity textedCodeScreen(String email, String mdn) throws Exception {
        RenratroIdWelcomeActivity welcome = Robolectric.buildActivity(RenratroIdWelcomeActivity.class).setup().get();
        welcome.emailInput.setText(email);
        welcome.nextButton.performClick();

        // The same RenratroIdEnterOtpActivity class serves both the mailed and the texted code;
        // sentCode gives the code the stub sent to that address or number.
        RenratroIdEnterOtpActivity emailCode = opened(welcome, RenratroIdEnterOtpActivity.class);
        emailCode.otpInput.setText(BackendServer.sentCode(email));
        emailCode.continueButton.performClick();

        RenratroIdEnterMdnActivity enterMdn = opened(emailCode, RenratroIdEnterMdnActivity.class);
        enterMdn.mdnInput.setText(mdn);
        enterMdn.nextButton.performClick();
        return opened(enterMdn, RenratroIdEnterOtpActivity.class);
    }

    @Test
    public void signsInByMailedAndTextedCodes() throws Exception {
        RenratroIdEnterOtpActivity phoneCode = textedCodeScreen("ola@example.com", "5554443333");
        phoneCode.otpInput.setText(BackendServer.sentCode("5554443333"));
        phoneCode.continueButton.performClick();
        opened(phoneCode, CellularScreenActivity.class);

        SignInService.User user = BackendServer.instance.signIn.usersByEmail.get("ola@example.com");
        // The account id stored on the device must be the one the server gave the user signed in
        // by email.
        assertEquals(user.accountId, DeviceSetting.AccountId.getValue(phoneCode));
        assertEquals(user, BackendServer.instance.signIn.usersByMdn.get("5554443333"));
        // Only the first identity is read, and it must hold both the email and the phone number of
        // this sign-in.
        SignInService.Identity identity = BackendServer.instance.signIn.identities.values().iterator().next();
        assertEquals("ola@example.com", identity.email);
        assertEquals("5554443333", identity.mdn);
    }

    @Test
    public void bringsBackTheCodeWhenProvisioningFails() throws Exception {
        // the ID service no longer takes the access token when the texted code comes in
        RenratroIdEnterOtpActivity phoneCode = textedCodeScreen("kai@example.com", "5554442222");
        // Removing the stored access token from the server's tokens makes provisioning fail once
        // the texted code is entered.
        BackendServer.instance.tokens.remove(DeviceSetting.RenratroIdAccessToken.getValue(phoneCode));
        phoneCode.otpInput.setText(BackendServer.sentCode("5554442222"));
        phoneCode.continueButton.performClick();
        SignInSupport.waitFor(() -> phoneCode.topErrorZone.getVisibility() == View.VISIBLE);

        // The code entry screen stays visible, with the generic provisioning error shown, so the
        // user can enter the code again.
        assertEquals(View.VISIBLE, phoneCode.otpInputScreen.getVisibility());
        assertEquals(phoneCode.getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error),
                phoneCode.errorMessage.getText().toString());
    }
}
