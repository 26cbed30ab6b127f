/*
 * Collects an e-mail address or phone number, asks for a login-retrieval code for it and, on
 * success, opens the code verification screen. A text listener re-validates the input on each
 * edit, records whether it is an e-mail, and enables the next button only for a valid e-mail or a
 * phone number that normalizes. requestOtp sends the forgot-username request.
 * onForgotUsernameResponse then either shows the error dialog, whose callback leads to sign-up, or
 * hands the input and returned identification to the verification screen.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.CognitoApiTask;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ForgotUsernameParams;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.TaskUtils;

import java.util.HashMap;

public class CognitoRetrieveLogInActivity extends Activity {
    public EditText emailText;
    public Button nextButton;
    public ProgressDialog progressDialog;
    public CognitoApiTask forgotUsernameTask;
    /**
     * Set on each edit by updateNextButtonState; requestOtp reads it to decide how to send the
     * input, so it matches the last validated text.
     */
    public boolean isEmail;
    /**
     * The value actually sent, kept so it can be passed to the verification screen as RetrieveKey;
     * for phone numbers it holds digits only.
     */
    public String loginInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.cognito_activity_retrieve_login);
        initViews();
        AppUtils.addAfterTextChangedListener(emailText, this::updateNextButtonState);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.RetrieveLoginInfo);
    }

    public final void initViews() {
        emailText = (EditText) findViewById(R.id.activity_log_in_email_text);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> requestOtp());
        // Stays disabled until an edit passes validation.
        nextButton.setEnabled(false);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.retrieve_login_info));
        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.requesting_otp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    /** Enables the next button once the input is an e-mail or a usable phone number. */
    public final void updateNextButtonState() {
        String input = emailText.getText().toString();
        isEmail = EmailValidator.isValid(input);
        // A non-null result from normalizeMdn is taken as a usable phone number; the button colour
        // follows the same result.
        boolean valid = isEmail || AppUtils.normalizeMdn(this, input) != null;
        nextButton.setBackgroundResource(valid ? com.renratro.android.mediabackup.vault.cricket.R.color.main_color
                : com.renratro.android.mediabackup.vault.cricket.R.color.darker_gray_color);
        nextButton.setEnabled(valid);
    }

    @Override
    public void onDestroy() {
        // Cancels an outstanding forgot-username request before the activity is destroyed.
        TaskUtils.cancel(forgotUsernameTask);
        super.onDestroy();
    }

    public void requestOtp() {
        // The spinner message was set once in initViews.
        progressDialog.show();
        ForgotUsernameParams params = new ForgotUsernameParams();
        String buttonType;
        if (isEmail) {
            loginInput = emailText.getText().toString();
            buttonType = "Email";
            params.identification = loginInput;
        } else {
            // Phone input is reduced to digits, e.g. "(201) 555-0147" becomes "2015550147"; e-mail
            // input is sent unchanged.
            loginInput = emailText.getText().toString().replaceAll("[^0-9]", "");
            buttonType = "PhoneNumber";
            params.phoneNumber = loginInput;
        }

        // Analytics record only whether an e-mail or a phone number was used, not the value
        // itself.
        HashMap<String, String> eventData = new HashMap<>(3);
        eventData.put("button", UIView.RetrieveLoginInfo.toString());
        eventData.put("screen", UIEventScreen.RetrieveLoginInfo.toString());
        eventData.put("inputValue", buttonType);
        AnalyticsTracker2.trackClickEvent(this, eventData);
        forgotUsernameTask = new CognitoApiTask(this, "FORGOT_USERNAME", params, this::onForgotUsernameResponse);
        forgotUsernameTask.execute();
    }

    public final void onForgotUsernameResponse(Object response) {
        progressDialog.dismiss();
        if (!(response instanceof UnifiedAccountRestClient.AuthenticateResponse)) {
            // On failure the dialog gets a callback that replaces this screen with sign-up.
            ProvisioningHelper.showProvisioningError(this, response, null,
                    () -> {
                        Intent intent = new Intent(this, CognitoSignUpActivity.class);
                        startActivity(intent);
                        finish();
                    }, UIEventScreen.RetrieveLoginInfo);
        } else {
            UnifiedAccountRestClient.AuthenticateResponse authResponse = (UnifiedAccountRestClient.AuthenticateResponse) response;
            String identification = authResponse.account.customer.identification;
            Intent intent = new Intent(this, CognitoOtpVerifyActivity.class);
            // The note shows the returned identification, or a default string when it is null. The
            // verification screen compares this note with the sign-up note to pick its flow, and
            // RetrieveKey carries the typed input for resend and validation.
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OtpNote",
                    getString(R.string.log_in_otp_verify_note, identification == null ? getString(R.string.log_in_otp_invalid_id_default_note) : identification));
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RetrieveKey", loginInput);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the log-in screen and finishes this one.
        startActivity(new Intent(this, CognitoLogInActivity.class));
        finish();
    }
}
