/*
 * Follows single sign-on from app launch. continueWith writes the unified account and customer ids
 * plus an email into settings, launches through AppStart, checks that the launcher chose the SSO
 * screen showing that email, and presses continue. The success test then moves through the
 * cellular screen into the gallery and taps its first feature card. It checks that the page the
 * card opens carries an id token for the account. The failure test gives a customer id the server
 * lacks and expects an error dialog with nothing stored.
 */
package com.renratro.android.mediabackup.vault.cognito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.obfuscated.FeatureCardFragment;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * B11: the launcher routes a device that is not set up but holds a unified account to single sign-on, whose
 * "continue" signs the app on to the unified account whose ids single sign-on left, with no password, after which
 * the gallery's family-share card (I3) opens its page with a live id token; an account the server does not know is
 * refused with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class CognitoSsoSignInActivityTest {

    private SignInService.UnifiedAccount account;

    @Before
    public void startServer() throws Exception {
        SignInSupport.startProcess();
        // Granted before any screen is built, so every screen reached later already has storage
        // access.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The account has no phone number, so this flow rests only on the email and the ids.
        account = BackendServer.instance.signIn.createUnified("lee@example.com", null, "secret123");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    private CognitoSsoSignInActivity continueWith(String customerId) throws Exception {
        UnifiedAccountSetting.AccountId.setValue(account.accountId);
        UnifiedAccountSetting.CustomerId.setValue(customerId);
        DeviceSetting.EmailAddress.setValue(RuntimeEnvironment.getApplication(), "lee@example.com");
        // The cast throws ClassCastException if the launcher routed to any screen other than
        // single sign-on.
        CognitoSsoSignInActivity activity = (CognitoSsoSignInActivity) AppStart.launch();
        // The screen must show the email stored in device settings above.
        assertEquals("lee@example.com", ((TextView) activity.findViewById(R.id.sso_sign_in_email_text)).getText().toString());
        activity.findViewById(R.id.sso_sign_in_continue_button).performClick();
        return activity;
    }

    @Test
    public void signsOnToTheAccount() throws Exception {
        CognitoSsoSignInActivity activity = continueWith(account.customerId);
        SignInSupport.waitFor(activity::isFinishing);

        assertEquals(account.customerId, DeviceSetting.AccountId.getValue(activity));
        // The account is expected to hold a single asset; taking the first value picks it. Its id
        // matching the device setting shows that sign-on registered this device.
        SignInService.UnifiedAsset asset = account.assets.values().iterator().next();
        assertEquals(asset.assetId, DeviceSetting.AssetId.getValue(activity));
        // The asset's application record must carry the single sign-on flag, which tells this path
        // apart from a password log-in.
        assertTrue(asset.applications.values().iterator().next().singleSignOn);

        // past the cellular question, the gallery's family-share card opens its page with a live id token (the
        // device's unique id as the distinct id service keeps it)
        DeviceSetting.DeviceUniqueId.setValue(activity, "+15551234567_" + activity.getPackageName());
        // Built from the intent the SSO screen started, so the cellular screen opens exactly as
        // the sign-on left it.
        Activity cellular = Robolectric.buildActivity(CellularScreenActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // Choosing wifi only is what moves the cellular screen on to the gallery.
        cellular.findViewById(R.id.cellular_screen_wifi_only_button).performClick();
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(cellular).getNextStartedActivity()).setup().get();
        // Takes the first child fragment of the gallery fragment as the card; a different order
        // fails the cast.
        FeatureCardFragment card = (FeatureCardFragment) gallery.getGalleryFragment().getChildFragmentManager().getFragments().get(0);
        card.requireView().performClick();
        Intent page = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The token travels in the page URI's "t" query parameter. Decoded as an auth token, its
        // subject must be the account's customer id.
        String idToken = page.getData().getQueryParameter("t");
        assertEquals(account.customerId, BackendServer.instance.token(idToken, BackendServer.TOKEN_AUTH).subject);
    }

    @Test
    public void refusesAnUnknownAccount() throws Exception {
        // A customer id for which the server has no account.
        CognitoSsoSignInActivity activity = continueWith("999999999");
        // The progress dialog is itself a dialog, so the wait holds out for a different one, the
        // error.
        SignInSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != activity.progressDialog);

        // No stored account id and a screen still open show that the refusal left the device
        // unset.
        assertNull(DeviceSetting.AccountId.getValue(activity));
        assertFalse(activity.isFinishing());
    }
}
