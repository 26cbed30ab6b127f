/*
 * Runs in two steps across threads. doInBackground builds a send-code request with either the
 * phone or the email field set from value and posts it through RenratroIdClient. onPostExecute, on
 * the main thread, stores the reply's transaction id, logs an analytics event and opens the code
 * screen with extras that name the channel. Both steps go through the weak activity reference and
 * stop when the screen is gone.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.rest.model.RenratroIdSendOtpRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.RenratroIdAccountUpgradeActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterOtpActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdProvisionErrorActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Asks the ID service off the main thread to send a one-time code, by email or to a phone number.
 * The transaction id of the reply is stored for the code check and the code screen is opened; a
 * failed request opens the error screen instead.
 */
public class RenratroIdCallTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {

    public static final Logger logger = LoggerFactory.getLogger(RenratroIdCallTask.class);

    /**
     * Held weakly so a closed screen can be collected while the call runs; nothing is opened once
     * it is gone.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * The email address or the phone number the code goes to.
     */
    public final String value;
    /**
     * True sends value as a phone number in the mdn field, false as an email address; it also
     * picks the analytics channel and the SendOtpType extra.
     */
    public final boolean isMdn;

    public RenratroIdCallTask(Activity activity, String value, boolean isMdn) {
        this.activityRef = new WeakReference<>(activity);
        this.value = value;
        this.isMdn = isMdn;
    }

    @Override
    public RenratroIdCallResponse doInBackground(Void... params) {
        // With the screen already gone, no request is sent at all; the null result then reaches
        // onPostExecute, which returns early because the reference is still empty.
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }

        // Only one of the two fields is sent; the other stays null.
        RenratroIdSendOtpRequest request = new RenratroIdSendOtpRequest();
        if (isMdn) {
            request.mdn = value;
        } else {
            request.email = value;
        }

        try {
            // The activity serves only as the client's context here.
            return new RenratroIdClient(activity).send(request, RenratroIdRequestType.SendOtp);
        } catch (IOException e) {
            // Both network errors and error statuses end here and are shown as a failed request.
            logger.error("Unable to request a code from the ID service.", e);
            return null;
        }
    }

    @Override
    public void onPostExecute(RenratroIdCallResponse response) {
        Activity activity = activityRef.get();
        // A finishing screen is skipped too, so nothing is started on top of a screen that is
        // closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Without a transaction id the code could not be checked, so the reply counts as failed.
        if (response == null || TextUtils.isEmpty(response.transactionId)) {
            activity.startActivity(new Intent(activity, RenratroIdProvisionErrorActivity.class));
            return;
        }

        // Saved before the analytics event and the code screen, so the value is in place by the
        // time that screen shows.
        DeviceSetting.TransactionId.setValue(activity, response.transactionId);

        // Capacity 1 for the single channel entry; the event is logged only for replies that carry
        // a transaction id.
        HashMap<String, String> parameters = new HashMap<>(1);
        parameters.put("channel", isMdn ? "Sms" : "Email");
        AnalyticsTracker.logEvent(activity, AnalyticEvent.OTPCodeRequested, parameters);

        // The calling screen stays open below the code screen, whose resend link simply returns to
        // it. The address shown on the account-upgrade screen is the account's own, so the code
        // screen offers no link to change it.
        Intent intent = new Intent(activity, RenratroIdEnterOtpActivity.class);
        // "mdn" or "email" tells the code screen which channel was used and always matches isMdn.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.SendOtpType", isMdn ? "mdn" : "email");
        // False only when the caller is the account-upgrade screen; every other caller lets the
        // code screen edit the address.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.EditEmail",
                !(activity instanceof RenratroIdAccountUpgradeActivity));
        activity.startActivity(intent);
    }
}
