/*
 * Runs the reset-password screen, where the user enters an e-mailed verification code and a new
 * password and then signs in. initViews binds the two input rows and the buttons, and
 * setupFocusListeners routes every text change to validateInputs. validateInputs keeps otpValid
 * and passwordValid current and enables sign-in only when both hold. Sign-in and resend both call
 * ProvisionHelper.provisionByEmail with this activity as the listener, and failures come back
 * through onProvisionError. That path shows a cached lockout or mismatch message with a support
 * link and sets hasServerError, so the next edit clears the field notes.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.LinkSpanBuilder;
import com.renratro.android.obfuscated.PasswordValidator;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.DeviceProvisionTask;
import com.renratro.android.obfuscated.TaskUtils;

public class ResetPasswordActivity extends Activity implements ProvisionListener {
    public EditText otpInput;
    public EditText passwordInput;
    public TextView otpNote;
    public TextView passwordNote;
    public TextView passwordToggleButton;
    public Button signInButton;
    public TextView errorMessage;
    /**
     * Results of the last validateInputs run; the focus listeners read them to decide whether a
     * field that loses focus gets an error note.
     */
    public boolean otpValid;
    public boolean passwordValid;
    /**
     * Set by handleProvisionError and cleared by the next validateInputs call, so the field notes
     * are wiped once, on the first edit after a server error.
     */
    public boolean hasServerError;
    /**
     * Latest provisioning task from either sign-in or resend; each new request overwrites it, and
     * onDestroy cancels whatever it holds.
     */
    public DeviceProvisionTask provisionRequest;
    public boolean isPhoneAccount;
    /**
     * Built on first use by getMismatchMessage and getLockoutMessage, then reused for every later
     * error.
     */
    public Spannable mismatchMessage;
    public Spannable lockoutMessage;
    /**
     * Created while the activity is being constructed, so it posts to the main thread; onDestroy
     * removes all of its pending callbacks.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_reset_password);

        // Views must be bound first, because setupFocusListeners and bindPasswordToggle
        // dereference otpInput, passwordInput and passwordToggleButton.
        initViews();
        setupFocusListeners();
        AppUtils.bindPasswordToggle(passwordInput, passwordToggleButton);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.ResetPassword);
    }

    public final void initViews() {
        // A missing stored e-mail address marks the account as phone-based, which changes the
        // sub-header text and the analytics event sent on a mismatch.
        isPhoneAccount = DeviceSetting.EmailAddress.getValue(this) == null;

        LinearLayout otpSpace = (LinearLayout) findViewById(R.id.otp_input_space);
        TextView titleView = otpSpace.findViewById(R.id.input_item_title);
        titleView.setText(getString(R.string.sign_in_verification_code_hint));
        otpInput = otpSpace.findViewById(R.id.input_item_edit);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpNote = otpSpace.findViewById(R.id.input_item_note);

        LinearLayout passwordSpace = (LinearLayout) findViewById(R.id.password_input_space);
        titleView = passwordSpace.findViewById(R.id.input_item_title);
        titleView.setText(getString(R.string.sign_in_password_hint));
        passwordInput = passwordSpace.findViewById(R.id.input_item_edit);
        passwordNote = passwordSpace.findViewById(R.id.input_item_note);
        passwordToggleButton = findViewById(R.id.activity_reset_password_password_toggle_button);

        signInButton = (Button) findViewById(R.id.activity_reset_password_sign_in_button);
        signInButton.setOnClickListener((view) -> signIn());
        // Starts disabled; validateInputs turns it on once the code length and the password both
        // pass.
        signInButton.setEnabled(false);

        View backButton = findViewById(R.id.header_back_button);
        backButton.setOnClickListener((view) -> onBackPressed());

        TextView resendCodeButton = (TextView) findViewById(R.id.activity_reset_password_resend_code);
        resendCodeButton.setOnClickListener(view -> {
            resendCodeButton.setEnabled(false);
            // Re-enables resend after 5000 ms so repeated taps cannot flood requests. The callback
            // is dropped in onDestroy.
            handler.postDelayed(() -> {
                errorMessage.setVisibility(View.GONE);
                resendCodeButton.setEnabled(true);
            }, 5000);
            AnalyticsTracker2.trackLinkClick(this, UIView.ResendCodeViaEmail, UIEventScreen.ResetPassword);
            // Asks for a new code by e-mail as an OtpRequest with no code attached; the returned
            // task replaces any earlier one in provisionRequest.
            provisionRequest = ProvisionHelper
                    .provisionByEmail(this, UIEventScreen.ResetPassword, ProvisionRequest.SendMethod.Email, null,
                            ProvisionRequestType.OtpRequest, this);
            errorMessage.setVisibility(View.GONE);
            // Clearing both fields fires the text listeners, so validateInputs reruns on the empty
            // values and updates the sign-in button.
            otpInput.getText().clear();
            passwordInput.getText().clear();
            setFieldNote(otpNote, null, false);
            setFieldNote(passwordNote, null, false);
            // setFieldNote never resets the color of a non-error note, so the normal color of the
            // password note is restored here after a possible red error.
            passwordNote.setTextColor(ContextCompat.getColor(this,
                    com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
            otpInput.requestFocus();
            errorMessage.setVisibility(View.GONE);
            AppResetter.showKeyboard(this);
        });

        updateSubHeader();
        String supportPattern = getString(R.string.contact_support);
        LinkSpanBuilder contactSupport = new LinkSpanBuilder(this, (TextView) findViewById(R.id.contact_support_text));
        contactSupport.setLinkAction(supportPattern, () -> AppUtils.runBackgroundTask(this));
        contactSupport.setLinkColor(supportPattern, com.renratro.android.mediabackup.vault.cricket.R.color.link_color);
        contactSupport.apply();

        // Bound last, but the click handlers above and createContactSupportText read it only after
        // initViews has returned.
        errorMessage = findViewById(R.id.activity_reset_password_error_message);
    }

    public final void updateSubHeader() {
        TextView subHeader = findViewById(R.id.activity_reset_password_sub_header);

        String mainDetails = (String) DeviceSetting.EmailAddress.getValue(this);
        // For a phone account the placeholder gets a generic note instead of the address, and no
        // span is applied.
        String emailDetails = isPhoneAccount ? getString(R.string.otp_reset_sub_header_note_mdn) : mainDetails;
        String fullText = String.format(getString(R.string.otp_reset_sub_header_note), emailDetails);
        if (!isPhoneAccount) {
            // The e-mail address ends the text; show it gray and bold
            Spannable subHeadingSpannable = new SpannableString(fullText);
            int stringLength = fullText.length();
            int startEmail = stringLength - mainDetails.length();
            subHeadingSpannable.setSpan(new ForegroundColorSpan(
                            getResources().getColor(com.renratro.android.mediabackup.vault.cricket.R.color.gray_color, getTheme())),
                    startEmail, stringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subHeadingSpannable.setSpan(new StyleSpan(Typeface.BOLD), startEmail, stringLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            subHeader.setText(subHeadingSpannable);
        } else {
            subHeader.setText(fullText);
        }
    }

    public final void setupFocusListeners() {
        // Each edit to either field reruns validateInputs.
        AppUtils.addAfterTextChangedListener(otpInput, this::validateInputs);
        AppUtils.addAfterTextChangedListener(passwordInput, this::validateInputs);

        final int autoScrollDelta = getResources()
                .getDimensionPixelSize(com.renratro.android.mediabackup.vault.cricket.R.dimen.reset_password_auto_scroll_delta);
        final int delay = getResources()
                .getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.input_box_scroll_delay);
        otpInput.setOnFocusChangeListener((view, gainFocus) -> {
            if (gainFocus) {
                setFieldNote(otpNote, null, false);
                // Scrolls the page to a fixed vertical offset after the configured delay, once the
                // code field has focus.
                otpInput.postDelayed(
                        () -> findViewById(R.id.activity_reset_password_scrollview).scrollTo(0, autoScrollDelta), delay);
            } else if (otpInput.length() != 0 && !otpValid) {
                setFieldNote(otpNote, getString(R.string.otp_verify_code_not_found), true);
            }
        });
        passwordInput.setOnFocusChangeListener((view, gainFocus) -> {
            if (gainFocus) {
                // While the field has focus, the invalid-password text is shown as a plain hint,
                // so no red color is applied here.
                setFieldNote(passwordNote, getString(R.string.sign_in_invalid_password), false);
                passwordToggleButton.setVisibility(View.VISIBLE);
            } else {
                passwordToggleButton.setVisibility(View.GONE);
                // Same rule as for the code: only non-empty, invalid input gets a red note when
                // the field loses focus.
                if (passwordInput.length() != 0 && !passwordValid) {
                    setFieldNote(passwordNote, getString(R.string.sign_in_invalid_password), true);
                }
            }
        });
    }

    public void signIn() {
        errorMessage.setVisibility(View.GONE);
        AppResetter.hideKeyboard(this);
        // The password is saved to the secured setting before the request goes out, so it is
        // stored whether or not sign-in succeeds.
        SecuredDeviceSetting.Password.setValue(this, passwordInput.getText().toString());
        DeviceSetting.NewUser.setValue(this, "Return");
        AnalyticsTracker2.trackClick(this, UIView.SignIn, UIEventScreen.ResetPassword);
        // Signs in with the typed code and no send method; the result comes back through
        // onProvisionError or onProvisionSuccess.
        provisionRequest = ProvisionHelper
                .provisionByEmail(this, UIEventScreen.ResetPassword, null, otpInput.getText().toString(),
                        ProvisionRequestType.SignIn, this);
    }

    @Override
    public void onBackPressed() {
        // Back starts ForgotPasswordActivity anew and finishes this screen instead of popping the
        // back stack.
        startActivity(new Intent(this, ForgotPasswordActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancels the outstanding provisioning task so its callbacks do not reach a destroyed
        // activity.
        TaskUtils.cancel(provisionRequest);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final boolean isCodeLengthValid(String code) {
        // Checks only the length, against the verification_code_length resource; the characters
        // themselves are not verified here.
        return code.length() == getResources().getInteger(
                com.renratro.android.mediabackup.vault.cricket.R.integer.verification_code_length);
    }

    public final void validateInputs() {
        otpValid = isCodeLengthValid(otpInput.getText().toString());
        passwordValid = PasswordValidator.isValid(passwordInput.getText().toString().toCharArray(), this);

        signInButton.setEnabled(otpValid && passwordValid);

        // Clears the notes only on the first edit after a server error, then resets the flag so
        // later edits leave the notes alone.
        if (hasServerError) {
            setFieldNote(otpNote, null, false);
            setFieldNote(passwordNote, null, false);
            hasServerError = false;
        }
    }

    @Override
    public void onProvisionError(ProvisionResponse response) {
        handleProvisionError(response);
    }

    public final void handleProvisionError(ProvisionResponse response) {
        hasServerError = true;

        // Sign-in stays disabled until the next edit reruns validateInputs.
        signInButton.setEnabled(false);

        setFieldNote(otpNote, null, false);
        errorMessage.setVisibility(View.VISIBLE);

        // A Blocked status shows the lockout text. Any other status shows the mismatch text, and
        // analytics records an account mismatch for UserDataNotFound and an invalid code
        // otherwise.
        if (response.status == ProvisionResponse.Status.Type.Blocked) {
            errorMessage.setText(getLockoutMessage());
            AnalyticsTracker2.trackError(this, UIView.OTPLockout, UIEventScreen.ResetPassword);
        } else {
            errorMessage.setText(getMismatchMessage());

            if (response.status == ProvisionResponse.Status.Type.UserDataNotFound) {
                AnalyticsTracker2.trackError(this,
                        (isPhoneAccount) ? UIView.PhoneNumberPasswordMismatch : UIView.EmailPasswordMismatch,
                        UIEventScreen.ResetPassword);
            } else {
                AnalyticsTracker2.trackError(this, UIView.InvalidOTP, UIEventScreen.ResetPassword);
            }
        }
    }

    @Override
    public void onProvisionSuccess() {

    }

    public final Spannable getMismatchMessage() {
        if (mismatchMessage == null) {
            mismatchMessage = createContactSupportText(getString(R.string.otp_verify_code_phone_mismatch),
                    getString(R.string.or_contact_support));
        }
        return mismatchMessage;
    }

    public final Spannable getLockoutMessage() {
        if (lockoutMessage == null) {
            lockoutMessage = createContactSupportText(getString(R.string.otp_verify_code_lockout),
                    getString(R.string.contact_support));
        }
        return lockoutMessage;
    }

    public final Spannable createContactSupportText(String message, String supportString) {
        // The builder is tied to errorMessage, which must already be bound; tapping the link hides
        // the error and runs AppUtils.runBackgroundTask.
        LinkSpanBuilder contactSupport = new LinkSpanBuilder(this, errorMessage, message);
        contactSupport.setLinkAction(supportString, () -> {
            AnalyticsTracker2.trackLinkClick(this, UIView.ContactSupport, UIEventScreen.ResetPassword);
            errorMessage.setVisibility(View.GONE);
            AppUtils.runBackgroundTask(this);
        });
        contactSupport.setLinkColor(supportString, com.renratro.android.mediabackup.vault.cricket.R.color.link_color);
        return contactSupport.build();
    }

    public final void setFieldNote(TextView fieldNote, String noteString, boolean isError) {
        // A null noteString clears the note. Color changes only for errors and is never reset
        // here, so a red note stays red until a caller sets another color.
        fieldNote.setText(noteString);
        if (isError) {
            fieldNote.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
        }
    }
}
