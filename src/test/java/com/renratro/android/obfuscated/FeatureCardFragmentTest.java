/*
 * Launches the main screen with a signed-in account, a device id and an id token, and drives the
 * offer card, the gallery's first child fragment. Tapping the card hides its action button and
 * starts the web view on the offer page with the account and token in the query. Half a second
 * later the dismiss text appears; tapping it removes the card and records the dismissal in
 * UISetting.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * I3: the offer card on the gallery shows its message, opens its page with the account when
 * tapped, and then offers to be dismissed, which takes it off the gallery for good.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureCardFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void tappedCardOpensItsPageAndCanThenBeDismissed() throws Exception {
        // the id token the account's sign-in keeps for the device
        DeviceSetting.IdToken.setValue(context, "id-token");
        // AppStart.launch returns the started activity, cast to MainActivity to reach its gallery
        // fragment.
        MainActivity gallery = (MainActivity) AppStart.launch();
        // The card is taken as the gallery fragment's first child fragment.
        FeatureCardFragment card = (FeatureCardFragment) gallery.getGalleryFragment().getChildFragmentManager().getFragments().get(0);

        assertEquals(context.getString(R.string.att_mfy_msg_2), card.messageText.getText().toString());
        assertEquals(View.VISIBLE, card.actionButton.getVisibility());

        // The tap is made on the card's root view, not on the action button.
        card.requireView().performClick();
        Intent page = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        Uri url = page.getData();
        // The page is the base URL with a and t added: the account id from sign-in and the id
        // token set above.
        assertEquals(context.getString(R.string.pa4_web_url_base), url.buildUpon().clearQuery().build().toString());
        assertEquals(CloudAccount.ACCOUNT_ID, url.getQueryParameter("a"));
        assertEquals("id-token", url.getQueryParameter("t"));
        // The action button is hidden once the card is tapped.
        assertEquals(View.GONE, card.actionButton.getVisibility());
        // The dismiss text appears only after a delay; 500 ms of main-looper time is enough for it
        // to show.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, card.dismissText.getVisibility());

        card.dismissText.performClick();
        // Fragment removal is committed on the main looper, so idling it lets the card detach
        // before isAdded is read.
        ShadowLooper.idleMainLooper();
        assertFalse(card.isAdded());
        // The dismissal is kept in settings as PA4CardDismissed.
        assertTrue((Boolean) UISetting.PA4CardDismissed.getValue(context));
    }
}
