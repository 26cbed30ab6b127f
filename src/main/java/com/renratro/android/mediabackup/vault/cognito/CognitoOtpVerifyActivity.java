/*
 * Runs the six-field verification-code screen that both sign-up and login retrieval use. initViews
 * reads the intent extras and picks the flow by comparing the note text with the sign-up note.
 * Per-field watchers move focus forward and, once every field holds text, send the joined code. In
 * the sign-up flow it goes to the phone-number validation request; otherwise it goes to the
 * forgot-username code validation. Backspace handling is shared between onKeyDown and the watchers
 * through focusIndex, previousCleared and suppressBackspace. An auto-filled code arrives in
 * onCode, which types it into the fields so the same watchers submit it, and each request's
 * callback shows an inline error, a provisioning error dialog or the next screen.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.mediabackup.vault.activity.ProgramEducationActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;
import com.renratro.android.obfuscated.CognitoApiTask;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AuthenticateParams;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.FileKeys;
import com.renratro.android.obfuscated.ForgotUsernameOtpParams;
import com.renratro.android.obfuscated.ForgotUsernameParams;
import com.renratro.android.obfuscated.OtpRequestParams;
import com.renratro.android.obfuscated.RemoteFileFetcher;
import com.renratro.android.obfuscated.SmsRetrieverHelper;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.TaskUtils;

public class CognitoOtpVerifyActivity extends Activity implements SMSReceiver.SmsCodeCallback {
    /**
     * One field per code character, filled in initViews; buildOtpCode reads all of them, and
     * onCode accepts only codes whose length equals this array's length of six.
     */
    public EditText[] otpDigits = new EditText[6];
    public TextView otpErrorText;
    public ProgressDialog progressDialog;
    /**
     * email and mdn come from the sign-up extras, and retrieveKey is the e-mail or phone number
     * typed on the retrieve screen. emailOtp holds the code last submitted in the retrieve flow so
     * it can be forwarded to the reset-password screen.
     */
    public String email, mdn, emailOtp, retrieveKey;
    public CognitoApiTask mdnOtpTask, validateOtpTask, forgotUsernameTask, forgotOtpValidateTask;
    /**
     * Index of the field that has focus; the focus listeners and the advance step set it, and
     * onKeyDown moves it back.
     */
    public int focusIndex;
    /**
     * Set by onKeyDown just before it clears the previous field, so that field's watcher treats
     * the emptying as programmatic and leaves suppressBackspace alone.
     */
    public boolean previousCleared;
    /**
     * Set when a field is emptied other than by onKeyDown; the next delete key that reaches
     * onKeyDown only clears this flag instead of stepping back a field.
     */
    public boolean suppressBackspace;
    /**
     * True only when the note extra equals the sign-up note; it decides which request, analytics
     * screen and back destination are used.
     */
    public boolean signUpFlow;
    public final Logger logger = LoggerFactory.getLogger(CognitoOtpVerifyActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cognito_activity_otp_verify);
        // initViews must run first: it sets signUpFlow, which the analytics call below reads, and
        // fills otpDigits, which the watchers attach to.
        initViews();
        setupOtpTextWatchers();
        setupResendButton();
        AnalyticsTracker2.trackScreen(this, signUpFlow ? UIEventScreen.OnBoardingOTP : UIEventScreen.RetrieveLoginInfoOTP);
        startOtpAutoFill();
    }

    public final void startOtpAutoFill() {
        // Listening starts only when the auto-fill feature flag is on; results come back through
        // onCode, onTimeout and onError.
        if (FeatureFlags2.isEnabled(this, R.bool.feature_auto_fill_otp)) {
            SmsRetrieverHelper.start(this, this);
        }
    }

    public final void stopOtpAutoFill() {
        SmsRetrieverHelper.stop(this);
    }

    @Override
    public void onDestroy() {
        // Cancels all four request tasks before destruction, because their result callbacks
        // dismiss this activity's dialog and start activities from it.
        TaskUtils.cancel(mdnOtpTask);
        TaskUtils.cancel(validateOtpTask);
        TaskUtils.cancel(forgotUsernameTask);
        TaskUtils.cancel(forgotOtpValidateTask);
        super.onDestroy();
        stopOtpAutoFill();
    }

    public final void initViews() {
        String otpNote = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OtpNote");
        retrieveKey = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.RetrieveKey");
        // Any note other than the sign-up note, including a missing one, selects the
        // retrieve-login flow; the retrieve screen passes its own formatted log-in note here.
        signUpFlow = getString(com.renratro.android.mediabackup.vault.R.string.sign_up_otp_verify_note).equals(otpNote);
        ((TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_note_text)).setText(otpNote);
        otpErrorText = (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_invalid_error);
        ((TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.header_title))
                .setText(getString(com.renratro.android.mediabackup.vault.R.string.enter_verify_code));
        findViewById(com.renratro.android.mediabackup.vault.R.id.header_back_button).setOnClickListener(v -> onBackPressed());
        // Not cancelable, so the spinner stays up while a request runs; each request sets its own
        // message before showing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        email = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Email");
        mdn = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Mdn");
        otpDigits[0] = (EditText) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_1);
        otpDigits[1] = (EditText) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_2);
        otpDigits[2] = (EditText) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_3);
        otpDigits[3] = (EditText) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_4);
        otpDigits[4] = (EditText) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_5);
        otpDigits[5] = (EditText) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_digit_6);
        otpDigits[0].requestFocus();
        AppResetter.showKeyboard(this);
    }

    public final void setupOtpTextWatchers() {
        int i = 0;
        while (i < 6) {
            // Copy of the loop counter captured by the watcher, so each watcher keeps a fixed
            // index for its own field.
            int position = i;
            this.otpDigits[i].addTextChangedListener(new TextWatcher() {
                public final int index;

                {
                    this.index = position;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit hides an invalid-code message that was shown earlier.
                    otpErrorText.setVisibility(View.INVISIBLE);
                    // An emptied field either consumes previousCleared, when onKeyDown cleared it,
                    // or is treated as a user deletion, so the following delete key must not also
                    // jump back a field.
                    if (s.length() == 0) {
                        if (previousCleared) {
                            previousCleared = false;
                        } else {
                            suppressBackspace = true;
                        }
                    } else {
                        // Advance to the next empty digit field
                        if (index < 5 && s.length() != 0 && otpDigits[index + 1].length() == 0) {
                            // Reached only for fields 0 to 4 whose next field is still empty;
                            // focusIndex is updated here ahead of the focus listener.
                            focusIndex = index + 1;
                            otpDigits[focusIndex].requestFocus();
                        }
                        // Non-null only when all six fields have text, so whichever edit completes
                        // the code sends the request, e.g. typing the sixth digit once the first
                        // five are filled. Any later edit that leaves all fields filled sends
                        // another request.
                        String code = buildOtpCode();
                        if (code != null) {
                            if (signUpFlow) {
                                AnalyticsTracker2.trackClick(CognitoOtpVerifyActivity.this, UIView.OTPEntered, UIEventScreen.OnBoardingOTP);
                                requestOtpValidation(code);
                            } else {
                                AnalyticsTracker2.trackClick(CognitoOtpVerifyActivity.this, UIView.OTPEntered, UIEventScreen.RetrieveLoginInfoOTP);
                                // Saved before the request so a successful validation can forward
                                // the exact code that was checked to the reset-password screen.
                                emailOtp = code;
                                requestEmailOtpValidation(code);
                            }
                        }
                    }
                }
            });
            int finalI = i;
            // On focus, the listener records the field's index and, if the field already holds a
            // digit, places the cursor after it so backspace deletes that digit. setSelection(1)
            // is posted 50 ms later, after the focus change has been handled.
            otpDigits[i].setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    focusIndex = finalI;
                    if (otpDigits[finalI].length() != 0) {
                        otpDigits[finalI].postDelayed(() -> otpDigits[finalI].setSelection(1), 50);
                    }
                }
            });
            i++;
        }
    }

    public final void setupResendButton() {
        // Resend clears every field, refocuses the first one and restarts auto-fill, which onCode
        // stops after each delivered code. It then asks for a new code with the request that
        // matches the flow.
        findViewById(com.renratro.android.mediabackup.vault.R.id.otp_verify_send_again).setOnClickListener(v -> {
            progressDialog.setMessage(getString(com.renratro.android.mediabackup.vault.R.string.requesting_otp));
            progressDialog.show();
            startOtpAutoFill();
            for (EditText digit : otpDigits) digit.setText("");
            otpDigits[0].requestFocus();
            if (signUpFlow) {
                OtpRequestParams params = new OtpRequestParams();
                params.phoneNumber = mdn;
                mdnOtpTask = new CognitoApiTask(CognitoOtpVerifyActivity.this, "MDN_OTP", params, this::onOtpRequestResult);
                mdnOtpTask.execute();
            } else {
                ForgotUsernameParams params = new ForgotUsernameParams();
                // retrieveKey goes into identification when it is a valid e-mail address and into
                // phoneNumber otherwise; requestEmailOtpValidation splits it the same way.
                if (EmailValidator.isValid(retrieveKey)) {
                    params.identification = retrieveKey;
                } else {
                    params.phoneNumber = retrieveKey;
                }
                // Both resend paths report to onOtpRequestResult, which only reacts to failures.
                forgotUsernameTask = new CognitoApiTask(CognitoOtpVerifyActivity.this, "FORGOT_USERNAME", params, this::onOtpRequestResult);
                forgotUsernameTask.execute();
            }
        });
    }

    /** Returns the joined code, or null while any digit is still empty. */
    public final String buildOtpCode() {
        // Example: fields 4, 0, 7, 1, 9, 3 join to "407193"; if the fourth field is empty, the
        // loop returns null without reading the rest.
        String code = "";
        for (EditText digit : otpDigits) {
            String part = digit.getText().toString();
            if (part.length() == 0) {
                return null;
            }
            code += part;
        }
        return code;
    }

    /**
     * Sign-up validation sends the e-mail, the phone number, the password stored in secured device
     * settings and the sender id. The code travels under OTPCode along with an EULA-accepted flag,
     * and the result goes to onOtpValidated.
     */
    public void requestOtpValidation(String otpCode) {
        progressDialog.setMessage(getString(com.renratro.android.mediabackup.vault.R.string.verifying_otp));
        progressDialog.show();
        AuthenticateParams params = new AuthenticateParams();
        params.type = "MDN_OTP_VALIDATE";
        params.identification = email;
        params.phoneNumber = mdn;
        params.password = (String) SecuredDeviceSetting.Password.getValue(this);
        params.senderId = getString(com.renratro.android.mediabackup.vault.R.string.gcm_sender_id);
        params.assetExtras.put("OTPCode", otpCode);
        params.applicationExtras.put("EULAAccepted", true);
        validateOtpTask = new CognitoApiTask(this, "MDN_OTP_VALIDATE", params, this::onOtpValidated);
        validateOtpTask.execute();
    }

    /**
     * Anything other than an AuthenticateResponse counts as an error. Code 51004 shows the inline
     * error text as it stands, 51056 first swaps that text for the expired-code string, and any
     * other code opens the provisioning error dialog with navigateToLogIn as its callback. On
     * success, provisioning is finished and cloud storage settings are refreshed off the main
     * thread. The program education screen may then open before this activity finishes. The lint
     * suppression covers the anonymous AsyncTask, which holds a reference to this activity.
     */
    @SuppressLint("StaticFieldLeak")
    public final void onOtpValidated(Object response) {
        progressDialog.dismiss();
        if (!(response instanceof UnifiedAccountRestClient.AuthenticateResponse)) {
            int code = ProvisioningHelper.toProvisioningError(this, response).code;
            if (code == 51004) {
                AnalyticsTracker2.trackError(this, UIView.InvalidOTP, UIEventScreen.OnBoardingOTP);
                otpErrorText.setVisibility(View.VISIBLE);
            } else if (code == 51056) {
                otpErrorText.setText(getString(com.renratro.android.mediabackup.vault.R.string.expired_otp));
                AnalyticsTracker2.trackError(this, UIView.InvalidOTP, UIEventScreen.OnBoardingOTP);
                otpErrorText.setVisibility(View.VISIBLE);
            } else {
                ProvisioningHelper.showProvisioningError(this, response, null, this::navigateToLogIn, UIEventScreen.OnBoardingOTP);
            }
        } else {
            ProvisioningHelper.finishProvisioning(this, response, true, email, mdn);
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    FileKeys.updateCloudStorageSettings(CognitoOtpVerifyActivity.this, new RemoteFileFetcher(CognitoOtpVerifyActivity.this));
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // onPostExecute runs on the main thread after the storage settings update, so
                    // this activity finishes only once that work is done.
                    if (ProvisioningHelper.shouldShowProgramEducation(CognitoOtpVerifyActivity.this)) {
                        Intent intent = new Intent(CognitoOtpVerifyActivity.this, ProgramEducationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    finish();
                }
            }.execute();
        }
    }

    public final void onOtpRequestResult(Object response) {
        progressDialog.dismiss();
        // A failed resend shows the provisioning error for the current flow's screen; an
        // OtpResponse or an AuthenticateResponse counts as success and changes nothing on screen.
        if (!(response instanceof UnifiedAccountRestClient.OtpResponse) && !(response instanceof UnifiedAccountRestClient.AuthenticateResponse)) {
            ProvisioningHelper.showProvisioningError(this, response, null, null, signUpFlow ? UIEventScreen.OnBoardingOTP : UIEventScreen.RetrieveLoginInfoOTP);
        }
    }

    /**
     * Used as the provisioning error dialog callback; it replaces this screen with the log-in
     * screen.
     */
    public final void navigateToLogIn() {
        startActivity(new Intent(this, CognitoLogInActivity.class));
        finish();
    }

    /**
     * Retrieve-flow validation puts the identifier in identification or phoneNumber, depending on
     * whether it is a valid e-mail, and sends the code under EmailCode; the result goes to
     * onEmailOtpValidated.
     */
    public void requestEmailOtpValidation(String otpCode) {
        progressDialog.setMessage(getString(com.renratro.android.mediabackup.vault.R.string.verifying_otp));
        progressDialog.show();
        ForgotUsernameOtpParams params = new ForgotUsernameOtpParams();
        if (EmailValidator.isValid(retrieveKey)) {
            params.identification = retrieveKey;
        } else {
            params.phoneNumber = retrieveKey;
        }
        params.extras.put("EmailCode", otpCode);
        forgotOtpValidateTask = new CognitoApiTask(this, "FORGOT_USERNAME_OTP_VALIDATE", params, this::onEmailOtpValidated);
        forgotOtpValidateTask.execute();
    }

    /**
     * Error code 51033 shows the inline error, and any other failure opens the provisioning error
     * dialog with navigateToLogIn as its callback. On success, the customer identification from
     * the response, not the typed retrieveKey, is passed to the reset-password screen along with
     * the validated code.
     */
    public final void onEmailOtpValidated(Object response) {
        progressDialog.dismiss();
        if (!(response instanceof UnifiedAccountRestClient.AuthenticateResponse)) {
            if (ProvisioningHelper.toProvisioningError(this, response).code == 51033) {
                AnalyticsTracker2.trackError(this, UIView.InvalidOTP, UIEventScreen.RetrieveLoginInfoOTP);
                otpErrorText.setVisibility(View.VISIBLE);
            } else {
                ProvisioningHelper.showProvisioningError(this, response, null, this::navigateToLogIn, UIEventScreen.RetrieveLoginInfoOTP);
            }
        } else {
            UnifiedAccountRestClient.AuthenticateResponse authResponse = (UnifiedAccountRestClient.AuthenticateResponse) response;
            String identification = authResponse.account.customer.identification;
            Intent intent = new Intent(this, CognitoResetPasswordActivity.class);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RetrieveKey", identification);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.EmailOtp", emailOtp);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back, from the system or from the header button, starts the screen that began this flow
        // and finishes this one.
        Intent intent = new Intent(this, signUpFlow ? CognitoSignUpActivity.class : CognitoRetrieveLogInActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Works with the watchers' flags: a delete key on an empty field that the user did not just
     * empty moves focus back and clears the previous digit. It sets previousCleared first so that
     * clear isn't taken for a user deletion. Example: fields 0 to 2 filled, focus on empty field
     * 3; delete moves focusIndex to 2 and clears that field. Delete keys are consumed whenever
     * focusIndex isn't 0, even when nothing moves, and on the first field they fall through to
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Backspace on an empty digit moves back and clears the previous digit
        if (keyCode == KeyEvent.KEYCODE_DEL && focusIndex != 0) {
            if (otpDigits[focusIndex].length() == 0 && !suppressBackspace) {
                focusIndex--;
                if (otpDigits[focusIndex].length() > 0) {
                    previousCleared = true;
                    otpDigits[focusIndex].getText().clear();
                }
                otpDigits[focusIndex].requestFocus();
            }
            // Any delete key that reaches here uses up a pending suppression, so only one key is
            // skipped.
            suppressBackspace = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An auto-filled code is used only when exactly six characters long. Setting each field fires
     * its watcher, so filling the sixth submits the code just as typing would. Analytics and
     * stopping auto-fill happen whether or not the code was used.
     */
    @Override
    public void onCode(@Nullable String code) {
        if (code != null && otpDigits.length == code.length()) {
            for (int i = 0; i < code.length(); i++) {
                otpDigits[i].setText(String.valueOf(code.charAt(i)));
            }
        }
        AnalyticsTracker2.trackClick(this, UIView.OTPEntered, UIEventScreen.OTPEntry);
        stopOtpAutoFill();
    }

    @Override
    public void onTimeout() {
        // Timeouts and errors are only logged; the user can still type the code by hand.
        logger.error("Auto-fill OTP delivery timeout error for SMS Retriever API");
    }

    @Override
    public void onError(String error) {
        logger.error("Auto-fill OTP Error ", error);
    }
}
