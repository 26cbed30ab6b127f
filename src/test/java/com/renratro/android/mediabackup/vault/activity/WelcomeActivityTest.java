package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.mediabackup.vault.cognito.CognitoLogInActivity;
import com.renratro.android.obfuscated.HashUtils;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * B5: once Facebook has signed the user in and given the app its token and the user's address (Facebook's own
 * login screen and profile call are outside the app), the welcome screen provisions the device with the token and
 * goes on. With the unified account on, its sign-in button opens the unified log-in screen alone.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void provisionsWithTheFacebookToken() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // what loadFacebookProfile stores from Facebook's answer
        DeviceSetting.EmailAddress.setValue(activity, "pia@example.com");
        DeviceSetting.FacebookAccessToken.setValue(activity, "facebook-access-token");
        List<String> passwords = new ArrayList<>();
        BackendServer.instance.routes.add(0, new BackendServer.Route("POST", "/provision/social", (request, match) -> {
            passwords.add(BackendServer.string(request.jsonObject(), "password"));
            return BackendServer.instance.signIn.provisionSocial(request, match);
        }, true));

        activity.requestFacebookProvision();
        SignInSupport.waitFor(() -> DeviceSetting.SetupCompleted.getValue(activity));

        SignInService.User user = BackendServer.instance.signIn.usersByEmail.get("pia@example.com");
        assertTrue(user.social);
        assertEquals(user.accountId, DeviceSetting.AccountId.getValue(activity));
        // the account's secret is not a plain digest of its address, which anyone could work out
        assertNotEquals(HashUtils.hash("pia@example.com").toUpperCase(Locale.US).substring(0, 15), passwords.get(0));
        SignInSupport.waitFor(activity::isFinishing);
        assertEquals(CellularScreenActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOpensOneScreen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        activity.findViewById(R.id.welcome_button_lower).performClick();

        // the screens started, less the system's permission request
        List<String> screens = new ArrayList<>();
        for (Intent intent; (intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                screens.add(intent.getComponent().getClassName());
            }
        }
        assertEquals(Collections.singletonList(CognitoLogInActivity.class.getName()), screens);
    }
}
