/*
 * Lets a user ask for a password reset by entering an email address or phone number. Each text
 * change enables submit only when the input passes email validation or normalizes as a phone
 * number, and logs input tracking. Submitting stores whichever value applies in device settings,
 * clearing the other and the saved password, then starts a PasswordReset provisioning request with
 * this activity as listener. Error responses are routed to handleProvisionResponse, which shows a
 * lockout or social-sign-in message or moves on to ResetPasswordActivity.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.EmailNormalizer;
import com.renratro.android.obfuscated.InputTracker;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.DeviceProvisionTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.TextLinkHelper;

public class ForgotPasswordActivity extends Activity implements ProvisionListener {

    public EditText emailField;
    public Button submitButton;
    public TextView errorNote;
    /**
     * Task from the last submit, kept so onDestroy can cancel it.
     */
    public DeviceProvisionTask provisionRequest;
    /**
     * Recorded at submit so the not-found branch can tell ResetPasswordActivity whether a phone
     * number was entered.
     */
    public boolean isEmailInput;

    /**
     * Wires the input row, error note, submit and back buttons; submit stays disabled until the
     * text listener sees valid input.
     */
    public final void setupViews() {
        LinearLayout rootView = findViewById(R.id.user_email_mdn_input_space);
        TextView title = rootView.findViewById(R.id.input_item_title);
        title.setText(getString(R.string.email_or_phone));

        TextView note = rootView.findViewById(R.id.input_item_note);
        note.setText(getString(R.string.retrieve_login_note));

        emailField = rootView.findViewById(R.id.input_item_edit);
        errorNote = findViewById(R.id.activity_forgot_password_error_note);
        errorNote.setVisibility(View.INVISIBLE);

        submitButton = findViewById(R.id.activity_forgot_password_button);
        submitButton.setOnClickListener(view -> submitForm());
        //set disable by default
        submitButton.setEnabled(false);

        findViewById(R.id.header_back_button).setOnClickListener(view -> onBackPressed());

        InputTracker inputTracker = new InputTracker(UIEventScreen.ForgotPassword);

        emailField.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                inputTracker.trackInput(true);
            }
        });

        // Every text change hides the error and recomputes the submit state. When normalizing
        // changes the text, the normalized form is tracked; otherwise the input is tracked with a
        // flag saying whether it is empty.
        AppUtils.addAfterTextChangedListener(emailField,
                () -> {
                    // hide the error message and enable the submit button for valid input
                    errorNote.setVisibility(View.INVISIBLE);

                    String input = emailField.getText().toString();
                    submitButton.setEnabled(EmailValidator.isValid(input) ||
                                    AppUtils.normalizeMdn(this, input) != null
                    );

                    String normalizedInput = EmailNormalizer.normalize(input);
                    if (normalizedInput.compareTo(input) != 0) {
                        inputTracker.trackNormalized(emailField, normalizedInput);
                    } else {
                        inputTracker.trackInput(TextUtils.isEmpty(normalizedInput));
                    }
                });

    }

    /**
     * Disables submit at once so one tap sends one request; only a later text change enables it
     * again. The input is re-validated, an email-valid value is stored as the email, and anything
     * else is stored through normalizeMdn.
     */
    public void submitForm() {
        submitButton.setEnabled(false);
        UIView source;

        isEmailInput = EmailValidator.isValid(emailField.getText().toString());

        if (isEmailInput) {
            DeviceSetting.EmailAddress.setValue(this, emailField.getText().toString());
            DeviceSetting.Mdn.setValue(this, null);

            source = UIView.EmailSubmit;
        } else {
            DeviceSetting.Mdn.setValue(this, AppUtils.normalizeMdn(this, emailField.getText().toString()));
            DeviceSetting.EmailAddress.setValue(this, null);

            source = UIView.PhoneNumberSubmit;
        }

        // The saved password is cleared before the reset request starts.
        SecuredDeviceSetting.Password.setValue(this, null);
        AnalyticsTracker2.trackClick(this, source, UIEventScreen.ForgotPassword);

        // Sends a PasswordReset request with the Email send method whichever input type was given,
        // and keeps the returned task.
        provisionRequest = ProvisionHelper.provisionByEmail(
                this,
                UIEventScreen.ForgotPassword,
                ProvisionRequest.SendMethod.Email,
                null,
                ProvisionRequestType.PasswordReset,
                this
        );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_forgot_password);
        setupViews();
        AnalyticsTracker2.trackScreen(this, UIEventScreen.ForgotPassword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskUtils.cancel(provisionRequest);
    }

    /**
     * Errors go to the status handler; success has no action here.
     */
    @Override
    public void onProvisionError(ProvisionResponse provisionResponse) {
        handleProvisionResponse(provisionResponse);
    }

    @Override
    public void onProvisionSuccess() {
        // do nothing
    }

    /**
     * Any status other than the three handled leaves the screen as it is, with submit still
     * disabled until the text is edited.
     */
    public final void handleProvisionResponse(ProvisionResponse provisionResponse) {
        ProvisionResponse.Status status = provisionResponse.status;

        if (status == ProvisionResponse.Status.Type.Blocked) {

            errorNote.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            errorNote.setText(Html.fromHtml(getString(R.string.otp_verify_code_lockout)));
            AnalyticsTracker2.trackError(this, UIView.OTPLockout, UIEventScreen.ForgotPassword);
            // Tapping the lockout note logs the support link and calls AppUtils.runBackgroundTask.
            errorNote.setOnClickListener(v -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.ContactSupport, UIEventScreen.ForgotPassword);
                AppUtils.runBackgroundTask(this);
            });
            TextLinkHelper.applyLink(errorNote, getString(R.string.contact_us_text),
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
            });
        } else if (status == ProvisionResponse.Status.Type.ALREADY_PROVISIONED_SOCIAL) {
            // Provisioned through a social sign-in, hence ResetPassword not possible
            errorNote.setText(R.string.provision_email_login_error_message);
            // Social-account message is shown in red, and its sign-in link opens WelcomeActivity.
            errorNote.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
            errorNote.setVisibility(View.VISIBLE);
            AnalyticsTracker2.trackError(this, UIView.AlreadyProvisionedSocial, UIEventScreen.ResetPassword);
            TextLinkHelper.applyLink(errorNote, getString(R.string.sign_in) + "?",
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.SignIn, UIEventScreen.ResetPassword);
                startActivity(new Intent(this, WelcomeActivity.class));
            });
        } else if (status == ProvisionResponse.Status.Type.UserDataNotFound) {
            // Opens the reset screen with UseMdnOnSignIn true when a phone number was entered,
            // then finishes so back does not return here.
            Intent intent = new Intent(
                    this,
                    ResetPasswordActivity.class
            );
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UseMdnOnSignIn", !isEmailInput);
            startActivity(intent);
            finish();
        }
    }
}
