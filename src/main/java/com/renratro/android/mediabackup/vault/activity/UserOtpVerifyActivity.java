/*
 * Collects a six-digit one-time code in six single-character fields, fills them from an SMS when
 * the auto-fill feature flag is on, lets the user request a new code by SMS or email, and submits
 * the code as an OtpValidate provision request. onCreate sets useOtpRequestFlow and the contact
 * values first, because bindViews, attachDigitWatchers and updateResendOptions read them and the
 * fields they fill. The text watchers and onKeyDown share currentIndex, deleteHandled and
 * clearedOnBackspace to move focus between fields on typing and backspace. Each request is kept in
 * pendingRequest so onDestroy can cancel it. Failures come back through onProvisionError and are
 * shown in errorText.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.SmsRetrieverHelper;
import com.renratro.android.obfuscated.DeviceProvisionTask;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.TextLinkHelper;

import java.util.Locale;

/**
 * Class UserOtpVerifyActivity - Lets the user enter the one-time code sent by SMS or email,
 * request a new code and submit the code for verification. Shows the error returned for an
 * invalid or blocked code.
 */
public class UserOtpVerifyActivity extends Activity implements
        SMSReceiver.SmsCodeCallback, ProvisionListener {

    /**
     * Sets the number of digit fields, the loop bounds and the code length that onCode accepts.
     */
    private static final int OTP_CODE_LENGTH = 6;
    public final Logger logger = LoggerFactory.getLogger(UserOtpVerifyActivity.class);
    public Button verifyButton;
    /**
     * Holds one EditText per digit, filled by bindViews in screen order, so index 0 is the first
     * digit.
     */
    public EditText[] digitInputs = new EditText[OTP_CODE_LENGTH];
    /**
     * Set when a field becomes empty through its own edit rather than a backspace clear, so that
     * the next DEL key in onKeyDown does not also move focus back.
     */
    public boolean deleteHandled;
    /**
     * Index of the digit field that has focus, updated by the focus listeners, by the advance step
     * in the watcher and by onKeyDown.
     */
    public int currentIndex;
    public TextView subHeadingText;
    public TextView resendNoteText;
    public TextView switchText;
    public String formattedMdn;
    public String emailAddress;
    /**
     * Picks email rather than SMS for resends, and picks which strings and switch link
     * updateResendOptions shows; it starts false, so SMS is the first mode.
     */
    public boolean sendViaEmail;
    /**
     * True for returning users: resends are OtpRequest with a choice of channel, and the switch
     * link is shown; new users get SMS-only SignUp resends.
     */
    public boolean useOtpRequestFlow;
    /**
     * The latest resend or verify request, replaced on each call, and cancelled in onDestroy.
     */
    public DeviceProvisionTask pendingRequest;
    public TextView errorText;
    /**
     * Marks an empty field that onKeyDown cleared, so the watcher takes the flag back instead of
     * setting deleteHandled.
     */
    public boolean clearedOnBackspace;

    public final void startAutoFillOtp() {
        if (FeatureFlags2.isEnabled(this, R.bool.feature_auto_fill_otp)) {
            SmsRetrieverHelper.start(this, this);
        }
    }

    public final void unregisterSmsReceiver() {
        SmsRetrieverHelper.stop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);

        // Must be set before bindViews, which hides the channel switch when this is false.
        useOtpRequestFlow = !AppUtils.isNewUser(this);
        // Formats the stored phone number for the default locale's country, for the SMS heading.
        formattedMdn = PhoneNumberUtils.formatNumber(DeviceSetting.Mdn.getValue(this),
                Locale.getDefault().getCountry());
        emailAddress = DeviceSetting.EmailAddress.getValue(this);

        bindViews();
        attachDigitWatchers();
        updateResendOptions();

        AnalyticsTracker2.trackScreen(this, UIEventScreen.OTPEntry);

        startAutoFillOtp();
    }

    @Override
    public void onDestroy() {
        // Cancels any request still running so its callback cannot reach this finished activity,
        // then drops the reference.
        TaskUtils.cancel(pendingRequest);
        pendingRequest = null;

        super.onDestroy();

        unregisterSmsReceiver();
    }

    public final void updateResendOptions() {
        // Redraws the heading, resend note and switch link for the current channel. Each switch
        // click flips sendViaEmail, redraws by calling back into this method and sends a new code
        // on the new channel. For example, in email mode a tap sets SMS mode, shows the phone
        // number and resends by SMS.
        if (sendViaEmail) {
            subHeadingText.setText(getString(
                    com.renratro.android.mediabackup.vault.R.string.otp_verify_sub_header_note, emailAddress));
            resendNoteText.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_email_note);
            switchText.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_mdn_switch_message);
            switchText.setOnClickListener(view -> {
                AnalyticsTracker2.trackLinkClick(UserOtpVerifyActivity.this, UIView.ResendCodeViaSMS,
                        UIEventScreen.OTPEntry);
                sendViaEmail = false;
                updateResendOptions();
                resendOtp();
            });
        } else {
            subHeadingText.setText(getString(
                    com.renratro.android.mediabackup.vault.R.string.otp_verify_sub_header_note, formattedMdn));
            resendNoteText.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_mdn_note);
            switchText.setText(com.renratro.android.mediabackup.vault.R.string.opt_verify_resend_email_switch_message);
            switchText.setOnClickListener(view -> {
                AnalyticsTracker2.trackLinkClick(UserOtpVerifyActivity.this, UIView.ResendCodeViaEmail,
                        UIEventScreen.OTPEntry);
                sendViaEmail = true;
                updateResendOptions();
                resendOtp();
            });
        }
    }

    public final void bindViews() {
        subHeadingText = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_sub_heading);
        resendNoteText = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_send_again_note);
        switchText = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_switch_text);
        errorText = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_error_note);

        findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_resend).setOnClickListener(view -> {
            AnalyticsTracker2.trackLinkClick(this, UIView.ResendCode, UIEventScreen.OTPEntry);
            resendOtp();
        });

        findViewById(com.renratro.android.mediabackup.vault.R.id.header_back_button)
                .setOnClickListener(v -> onBackPressed());

        if (!useOtpRequestFlow) {
            switchText.setVisibility(View.GONE);
        }

        // The six fields are looked up one by one, so the layout must contain all six ids or the
        // watchers hit a null field.
        digitInputs[0] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_1);
        digitInputs[1] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_2);
        digitInputs[2] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_3);
        digitInputs[3] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_4);
        digitInputs[4] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_5);
        digitInputs[5] = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_6);

        digitInputs[0].requestFocus();

        AppResetter.showKeyboard(this);

        verifyButton = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_button);
        verifyButton.setOnClickListener(view -> submitOtp());
        // Stays disabled until the watchers find all six fields filled.
        verifyButton.setEnabled(false);
    }

    @Override
    public void onCode(@Nullable String code) {
        // Fills the fields only when the code has exactly six characters, one per field. Each
        // setText runs that field's watcher, which moves focus forward and, after the last digit,
        // enables verify. Code is not submitted here.
        if (code != null && digitInputs.length == code.length()) {
            for (int index = 0; index < code.length(); index++) {
                digitInputs[index].setText(String.valueOf(code.charAt(index)));
            }
        }

        // Runs even for a null or wrong-length code, so the event and the receiver stop happen on
        // every delivery.
        AnalyticsTracker2.trackClick(this, UIView.OTPEntered, UIEventScreen.OTPEntry);

        // Stop listening for SMS once a code has been received
        unregisterSmsReceiver();
    }

    @Override
    public void onError(String errorMessage) {
        logger.error("Auto-fill OTP Error ", errorMessage);
    }

    @Override
    public void onTimeout() {
        logger.error("Auto-fill OTP delivery timeout error for SMS Retriever API");
    }

    public final void attachDigitWatchers() {
        for (int index = 0; index < OTP_CODE_LENGTH; index++) {
            final int digitIndex = index;
            digitInputs[index].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // An emptied field disables verify. The flag set here tells onKeyDown whether
                    // the emptying came from the user's own delete or from its own backspace
                    // clear.
                    if (editable.length() == 0) {
                        if (clearedOnBackspace) {
                            clearedOnBackspace = false;
                        } else {
                            deleteHandled = true;
                        }
                        verifyButton.setEnabled(false);
                        return;
                    }

                    // Move to the next OTP Field
                    if (digitIndex < OTP_CODE_LENGTH - 1 && editable.length() != 0
                            && digitInputs[digitIndex + 1].length() == 0) {
                        // Moves focus forward only when the next field is empty, so changing a
                        // middle digit of a full code does not jump over filled fields; the last
                        // field never advances.
                        currentIndex = digitIndex + 1;
                        digitInputs[currentIndex].requestFocus();
                    }

                    // Enables verify only when all six fields hold text.
                    verifyButton.setEnabled(getOtpCode() != null);
                }
            });

            // Keeps currentIndex matched to the focused field for onKeyDown.
            digitInputs[index].setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    currentIndex = digitIndex;
                    if (digitInputs[digitIndex].length() != 0) {
                        // After a 50 ms delay, puts the cursor at position 1, right after the
                        // field's first character.
                        digitInputs[digitIndex].postDelayed(() ->
                                digitInputs[digitIndex].setSelection(1), 50);
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Handles DEL for every field but the first and consumes the event. Example: digits in
        // fields 0 to 2, focus on empty field 3, deleteHandled false: currentIndex goes to 2,
        // field 2 is cleared with clearedOnBackspace set, and field 2 gets focus. deleteHandled is
        // reset after each DEL, so it blocks only one step back.
        if (keyCode == KeyEvent.KEYCODE_DEL && currentIndex != 0) {
            if (digitInputs[currentIndex].length() == 0 && !deleteHandled) {
                --currentIndex;

                if (digitInputs[currentIndex].length() > 0) {
                    clearedOnBackspace = true;
                    digitInputs[currentIndex].getText().clear();
                }

                digitInputs[currentIndex].requestFocus();
            }
            deleteHandled = false;
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public final void resendOtp() {
        startAutoFillOtp();

        errorText.setVisibility(View.GONE);

        // Clears every field, which disables verify through the watchers, and returns focus to the
        // first field before the new code arrives.
        for (EditText input : digitInputs) {
            input.setText("");
        }
        digitInputs[0].requestFocus();

        AppResetter.showKeyboard(this);

        ProvisionRequestType requestType;
        ProvisionRequest.SendMethod sendMethod;

        // Returning users request a code on the chosen channel; new users repeat SignUp, and SMS
        // is the only channel for that.
        if (useOtpRequestFlow) {
            requestType = ProvisionRequestType.OtpRequest;
            sendMethod = sendViaEmail ? ProvisionRequest.SendMethod.Email
                    : ProvisionRequest.SendMethod.SMS;
        } else {
            requestType = ProvisionRequestType.SignUp;
            sendMethod = ProvisionRequest.SendMethod.SMS;
        }

        // Sends the new request with no code, and this activity as listener for the result.
        pendingRequest = ProvisionHelper.provisionByEmail(this, UIEventScreen.OTPEntry,
                sendMethod, null, requestType, this);

    }

    public void submitOtp() {
        AnalyticsTracker2.trackClick(this, UIView.VerifyOTP, UIEventScreen.OTPEntry);

        String otpCode = getOtpCode();
        // Sends the entered code with no send method; any failure comes back to
        // showProvisionError.
        pendingRequest = ProvisionHelper.provisionByEmail(this, UIEventScreen.OTPEntry,
                null, otpCode, ProvisionRequestType.OtpValidate, this);
    }

    /**
     * Joins each field's text in order and returns null as soon as any field is empty. Example:
     * fields 1,2,3,4,5,6 give "123456", while 1,2,empty,... gives null.
     */
    public final String getOtpCode() {
        StringBuilder code = new StringBuilder(OTP_CODE_LENGTH);
        for (int index = 0; index < OTP_CODE_LENGTH; index++) {
            String digit = digitInputs[index].getText().toString();
            if (digit.length() == 0) {
                return null;
            } else {
                code.append(digit);
            }
        }
        return code.toString();
    }

    @Override
    public void onBackPressed() {
        boolean momOnboarding = FeatureFlags2.isEnabled(this, R.bool.feature_mom_onboarding);

        // Picks the welcome screen by feature flag.
        Intent intent = new Intent(this, momOnboarding
                ? WelcomeActivity.class : LegacyWelcomeActivity.class);
        // Clears the task, so the new welcome screen is the only activity left in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_frag_in, R.anim.slide_frag_out);
        finish();
    }

    @Override
    public void onProvisionSuccess() {}

    @Override
    public void onProvisionError(ProvisionResponse provisionResponse) {
        showProvisionError(provisionResponse);
    }

    public final void showProvisionError(ProvisionResponse provisionResponse) {
        logger.debug("Error while OTP Verify " + provisionResponse.status);

        // A Blocked status shows the lockout message as HTML, with the contact text turned into a
        // link; a tap on the error text logs the event and calls AppUtils.runBackgroundTask.
        if (provisionResponse.status == ProvisionResponse.Status.Type.Blocked) {
            errorText.setText(
                    Html.fromHtml(getString(com.renratro.android.mediabackup.vault.R.string.otp_verify_code_lockout)));

            AnalyticsTracker2.trackError(this, UIView.OTPLockout, UIEventScreen.OTPEntry);
            errorText.setOnClickListener(v -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.ContactSupport,
                        UIEventScreen.OTPEntry);
                AppUtils.runBackgroundTask(this);
            });
            TextLinkHelper.applyLink(errorText,
                    getString(com.renratro.android.mediabackup.vault.R.string.contact_us_text),
                    ContextCompat.getColor(this, R.color.link_color),
                    () -> {});
        } else {
            // Any other status shows the code-not-found message.
            errorText.setText(getString(com.renratro.android.mediabackup.vault.R.string.otp_verify_code_not_found));
            // Removes the support click that an earlier Blocked error may have left on the same
            // view.
            errorText.setOnClickListener(null);
            AnalyticsTracker2.trackError(this, UIView.InvalidOTP, UIEventScreen.OTPEntry);
        }

        // Both branches show the error and disable verify; editing a field runs the watchers,
        // which can enable it again.
        errorText.setVisibility(View.VISIBLE);
        verifyButton.setEnabled(false);
    }
}
