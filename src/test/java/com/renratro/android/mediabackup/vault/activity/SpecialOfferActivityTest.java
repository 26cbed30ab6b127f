/*
 * Runs the offer screen against a local stub backend with a signed-in account. Each test types a
 * code, clicks the button and then polls, because the server answers asynchronously. On success,
 * the screen must finish, the code must be recorded on the account, and the web view must start on
 * the offer page. That page's query must carry the account id, device id, code and a token the
 * stub server accepts. On refusal, the screen must stay open, start nothing and show the error
 * string matching the server's reason.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * I1: a store's offer code is sent to the server, which alone decides on it: a valid code opens the
 * offer's page in the web view with the account's credentials, and a code the account may no longer
 * redeem shows the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfferActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The stub server runs for each test only; stopServer stops it afterwards.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Builds the activity through its full setup cycle, types the code into the text field and
     * clicks the button. It returns right after the click, before the server has answered, so
     * every caller must poll for the outcome.
     */
    private SpecialOfferActivity redeem(String code) {
        SpecialOfferActivity activity = Robolectric.buildActivity(SpecialOfferActivity.class,
                new Intent(context, SpecialOfferActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.activity_special_offer_text)).setText(code);
        activity.findViewById(R.id.activity_special_offer_button).performClick();
        return activity;
    }

    @Test
    public void validCodeOpensTheOfferPageWithTheAccount() throws Exception {
        SpecialOfferActivity activity = redeem("STORE42");

        // Nothing about the result is checked until the screen has finished, which is how this
        // test knows the server's answer has arrived.
        CloudAccount.until(activity::isFinishing);

        assertEquals("STORE42", CloudAccount.account().redeemedStoreId);
        // Robolectric records started activities without launching them, so the web view intent is
        // read from the shadow rather than from a running screen.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), opened.getComponent().getClassName());
        Uri page = opened.getData();
        assertEquals("/offers/special", page.getPath());
        assertEquals(CloudAccount.ACCOUNT_ID, page.getQueryParameter("a"));
        assertEquals(CloudAccount.DEVICE_ID, page.getQueryParameter("d"));
        assertEquals("STORE42", page.getQueryParameter("s"));
        // the token the page is opened with is one the server takes for the account
        assertEquals(CloudAccount.ACCOUNT_ID,
                BackendServer.instance.token(page.getQueryParameter("t"), BackendServer.TOKEN_AUTH).subject);
    }

    @Test
    public void codesTheServerRefusesShowItsReason() throws Exception {
        // The server refuses this code as invalid: the error view becomes visible and shows
        // special_offer_invalid.
        SpecialOfferActivity badCode = redeem("no!");
        TextView error = badCode.findViewById(R.id.activity_special_offer_error);
        CloudAccount.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.special_offer_invalid), error.getText().toString());

        // Setting the account's redeemed id directly on the stub makes STORE2 a code the account
        // may no longer redeem, so the second attempt is refused with the already-redeemed reason.
        CloudAccount.account().redeemedStoreId = "STORE1";
        SpecialOfferActivity second = redeem("STORE2");
        TextView secondError = second.findViewById(R.id.activity_special_offer_error);
        CloudAccount.until(() -> secondError.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.special_offer_already_redeemed), secondError.getText().toString());
        // Unlike the success path, a refusal leaves the screen open and starts no other activity.
        assertFalse(second.isFinishing());
        assertEquals(null, Shadows.shadowOf(second).getNextStartedActivity());
    }
}
