/*
 * Handles SMS Retriever broadcasts and passes the result to the registered callback. A success
 * delivers the first six-digit run in the message as the code, a timeout is reported as such, and
 * connection, network or general errors become a localized message. The broadcast is ignored while
 * no callback is set.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

    public SmsCodeCallback callback;

    public void setCallback(SmsCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // The status is read before the callback check; status codes not listed below fall
            // through the switch and notify nobody.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            if (callback == null) {
                return;
            }

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    String code = extractCode(message);
                    callback.onCode(code);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    callback.onTimeout();
                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    callback.onError(context.getString(R.string.sms_api_connection_error));
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    callback.onError(context.getString(R.string.sms_api_network_error));
                    break;
                case CommonStatusCodes.ERROR:
                    callback.onError(context.getString(R.string.sms_api_error));
                    break;
            }

        }
    }

    /**
     * Returns the first run of six consecutive digits, or null if there is none; "Your code is
     * 482913." gives "482913", and "1234567" gives "123456".
     */
    public final String extractCode(String message) {
        Pattern pattern = Pattern.compile("(\\d{6})");
        Matcher matcher = pattern.matcher(message);
        String code = null;
        if (matcher.find()) {
            code = matcher.group(0);
        }
        return code;
    }

    public interface SmsCodeCallback {
        void onError(String message);

        void onTimeout();

        /**
         * code is null when the message contained no six-digit run.
         */
        void onCode(@Nullable String code);
    }
}
