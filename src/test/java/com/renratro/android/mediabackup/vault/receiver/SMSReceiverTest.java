/*
 * Drives SMSReceiver directly through onReceive with hand-built SMS Retriever broadcasts, and
 * records each callback as a prefixed string in a list. Because deliver runs synchronously,
 * assertions can read that list by index right after the calls, checking both which callback fired
 * and in what order. The last test sets no callback and no message, and it passes only by not
 * throwing.
 */
package com.renratro.android.mediabackup.vault.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.renratro.android.mediabackup.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * B3: the code in a retrieved SMS fills the verification screen; timeouts and errors reach it too.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

    /**
     * JUnit makes a fresh instance for each test, so this list starts empty every time; entries
     * read "code:" or "error:" plus the value, or just "timeout".
     */
    private final List<String> heard = new ArrayList<>();

    private void deliver(int statusCode, String message) {
        Context context = RuntimeEnvironment.getApplication();
        SMSReceiver receiver = new SMSReceiver();
        receiver.setCallback(new SMSReceiver.SmsCodeCallback() {
            public void onError(String error) { heard.add("error:" + error); }
            public void onTimeout() { heard.add("timeout"); }
            public void onCode(String code) { heard.add("code:" + code); }
        });
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The status and message go into the extras the retriever broadcast uses; for the timeout
        // and error cases the message is put as null.
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        receiver.onReceive(context, intent);
    }

    @Test
    public void passesOnTheFirstSixDigitRun() {
        // The first run has seven digits, yet the code is its first six, 123456, and the later
        // 654321 is never reached.
        deliver(CommonStatusCodes.SUCCESS, "Your code is 1234567, valid 10 min. 654321");
        // Five digits make no code, so onCode still fires but with null, which is recorded as
        // "code:null".
        deliver(CommonStatusCodes.SUCCESS, "No code in 12345 here");

        assertEquals("code:123456", heard.get(0));
        assertEquals("code:null", heard.get(1));
    }

    @Test
    public void reportsTimeoutsAndErrors() {
        deliver(CommonStatusCodes.TIMEOUT, null);
        deliver(CommonStatusCodes.NETWORK_ERROR, null);

        assertEquals("timeout", heard.get(0));
        // The error passed on is the app's string resource for a network error, not the raw status
        // code.
        assertEquals("error:" + RuntimeEnvironment.getApplication().getString(R.string.sms_api_network_error), heard.get(1));
    }

    @Test
    public void ignoresTheBroadcastWithoutACallback() {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // no message extra: reading it would fail if the receiver went on without a callback
        new SMSReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }
}
