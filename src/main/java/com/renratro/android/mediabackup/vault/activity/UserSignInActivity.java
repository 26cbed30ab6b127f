/*
 * Signs a user in with a password and one identifier field that takes either an email address or,
 * when the UseMdnOnSignIn extra is true, a phone number. onCreate reads that extra and sets
 * currentScreen before bindViews and setInputListeners, because both branch on the mode and the
 * input tracker keeps the screen it is given. Each text change, and each focus change of the
 * identifier, runs validateInputs, which enables the continue button only when both fields are
 * valid. submitSignIn writes the credentials to device settings and starts a SignIn provision
 * request. onProvisionError turns the sub-heading into an error message chosen by the response
 * status.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.InputTracker;
import com.renratro.android.obfuscated.MdnFormattingTextWatcher;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.DeviceProvisionTask;
import com.renratro.android.obfuscated.EmailNormalizer;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.PasswordValidator;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.TextLinkHelper;

/**
 * Class UserSignInActivity - Lets the user sign in with an email address or a phone number
 * and a password.
 */
public class UserSignInActivity extends Activity
        implements ProvisionListener {

    public final Logger logger = LoggerFactory.getLogger(UserSignInActivity.class);
    /**
     * The analytics screen for all events here; it is switched to SignInWithPhoneNumber in phone
     * mode.
     */
    public UIEventScreen currentScreen = UIEventScreen.SignIn;
    public EditText emailOrMdnInput;
    public EditText passwordInput;
    public TextView passwordToggle;
    public TextView emailNoteText;
    public TextView passwordNoteText;
    public TextView subHeadingText;
    public TextView forgotPasswordLink;
    public TextView forgotEmailLink;
    public Button continueButton;
    public boolean emailOrMdnValid;
    public boolean passwordValid;
    /**
     * Chooses phone or email mode from the intent extra, false when absent; it sets input type,
     * validation, labels and stored settings.
     */
    public boolean useMdnOnSignIn;
    /**
     * Set when a request fails, and cleared by the next validateInputs call.
     */
    public boolean hasProvisionError;
    public DeviceProvisionTask pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_user_social_sign_in);

        Intent intent = getIntent();
        useMdnOnSignIn = intent.getBooleanExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.UseMdnOnSignIn", false);

        if (useMdnOnSignIn) {
            currentScreen = UIEventScreen.SignInWithPhoneNumber;
        }

        // Must run before setInputListeners and the password toggle binding, which use the views
        // found here.
        bindViews();
        setInputListeners();
        AppUtils.bindPasswordToggle(passwordInput, passwordToggle);
        AnalyticsTracker2.trackScreen(this, currentScreen);

        setForgotLinkListeners();
    }

    @Override
    public void onDestroy() {
        // Empties the password field before the activity is torn down, then cancels any running
        // request.
        passwordInput.setText("");
        TaskUtils.cancel(pendingRequest);

        super.onDestroy();
    }

    /**
     * Method validateInputs - Checks for password and email validity.
     */
    public final void validateInputs() {
        // In phone mode a number is valid when AppUtils.normalizeMdn returns non-null for it; in
        // email mode EmailValidator decides.
        if (useMdnOnSignIn) {
            emailOrMdnValid = AppUtils.normalizeMdn(this,
                    emailOrMdnInput.getText().toString()) != null;
        } else {
            emailOrMdnValid = EmailValidator.isValid(emailOrMdnInput.getText().toString());
        }

        // Passes the password as a char array. The continue button needs both checks to pass.
        passwordValid = PasswordValidator.isValid(passwordInput.getText().toString().toCharArray(), this);
        continueButton.setEnabled(passwordValid && emailOrMdnValid);

        if (hasProvisionError) {
            hasProvisionError = false;
        }
    }

    /**
     * Method setInputListeners - Sets up onFocusChange listeners for email and password fields.
     */
    public final void setInputListeners() {
        final int scrollDelta = getResources()
                .getDimensionPixelSize(com.renratro.android.mediabackup.vault.cricket.R.dimen.auto_scroll_delta_sign_in);
        final int scrollDelay = getResources()
                .getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.input_box_scroll_delay);
        // One tracker per screen, handed currentScreen after onCreate has set the mode.
        final InputTracker emailMoveOnFocusLogic = new InputTracker(currentScreen);

        // The listeners differ by mode: phone mode formats the number as it is typed, and email
        // mode normalizes the address when focus leaves the field.
        if (useMdnOnSignIn) {
            emailOrMdnInput.setOnFocusChangeListener((v, hasFocus) -> {
                validateInputs();

                if (hasFocus) {
                    // Waits scrollDelay, then scrolls the form so the field sits at offset
                    // scrollDelta. The delay comes from the resources.
                    emailOrMdnInput.postDelayed(() ->
                            findViewById(R.id.activity_user_sign_in_scrollview)
                                    .scrollTo(0, scrollDelta), scrollDelay);
                    setNoteText(emailNoteText, null, false);
                } else if (emailOrMdnInput.length() != 0 && !emailOrMdnValid) {
                    setNoteText(emailNoteText,
                            getString(R.string.sign_in_invalid_mdn_header), true);
                }
            });

            // Reformats the typed number and runs validateInputs after each change.
            emailOrMdnInput.addTextChangedListener(new MdnFormattingTextWatcher(
                    emailOrMdnInput,
                    this::validateInputs
            ));
        } else {
            emailOrMdnInput.setOnFocusChangeListener((v, hasFocus) -> {
                validateInputs();

                if (hasFocus) {
                    //scroll the scroll view to the selected input location
                    emailOrMdnInput.postDelayed(() ->
                            findViewById(R.id.activity_user_sign_in_scrollview)
                                    .scrollTo(0, scrollDelta), scrollDelay);
                    //reset old error message
                    setNoteText(emailNoteText, null, false);
                    emailMoveOnFocusLogic.trackInput(true);
                } else if (emailOrMdnInput.length() != 0 && !emailOrMdnValid) {
                    int messageRes = useMdnOnSignIn
                            ? R.string.sign_in_invalid_mdn_header
                            : R.string.verify_email_header;
                    setNoteText(emailNoteText, getString(messageRes), true);
                } else {
                    // Reached on focus loss when the field is empty or holds a valid address. A
                    // changed normalized value is handed to the tracker with the field; otherwise
                    // the tracker records only whether the input was empty.
                    String oldInput = emailOrMdnInput.getText().toString();
                    String updatedInput = EmailNormalizer.normalize(oldInput);
                    // compareTo returns 0 only for equal strings, so this branch runs only when
                    // normalizing changed the text.
                    if (updatedInput.compareTo(oldInput) != 0) {
                        emailMoveOnFocusLogic.trackNormalized(emailOrMdnInput, updatedInput);
                    } else {
                        emailMoveOnFocusLogic.trackInput(TextUtils.isEmpty(updatedInput));
                    }
                }
            });

            AppUtils.addAfterTextChangedListener(emailOrMdnInput,
                    this::validateInputs);

        }

        //reset the error message when the password field is focused again.
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            // The show-password toggle is visible only while the password field has focus. On
            // leaving focus, an error note appears if the field has text that failed validation.
            if (hasFocus) {
                setNoteText(passwordNoteText, null, false);
                passwordToggle.setVisibility(View.VISIBLE);
            } else {
                passwordToggle.setVisibility(View.GONE);
                if (passwordInput.length() != 0 && !passwordValid) {
                    setNoteText(passwordNoteText,
                            getString(R.string.sign_in_invalid_password), true);
                }
            }
        });

        AppUtils.addAfterTextChangedListener(passwordInput, this::validateInputs);
    }

    /**
     * Method setNoteText - Sets the note textfield
     * @param field The note label field to be edited
     * @param message The new message to be displayed
     * @param isError Sets the note to red if there is an error message
     */
    public final void setNoteText(TextView field, String message, boolean isError) {
        field.setText(message);
        // Changes the colour only for errors; with isError false the text is replaced and the
        // colour is left as it was.
        if (isError) {
            field.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
        }
    }

    public final void bindViews() {
        subHeadingText = findViewById(R.id.activity_user_sign_in_sub_heading);
        forgotPasswordLink = findViewById(R.id.activity_user_sign_in_forgot_password);
        forgotEmailLink = findViewById(R.id.activity_user_sign_in_forgot_email);

        continueButton = findViewById(R.id.sign_continue_button);
        // The button label and the sign-up hint both depend on AppUtils.isAffCarrier. Only for
        // that case does the hint get a sign-up link that opens UserSignUpActivity.
        continueButton.setText(AppUtils.isAffCarrier(this)
                ? R.string.sign_continue : R.string.sign_in);
        continueButton.setOnClickListener(v -> submitSignIn());

        passwordToggle = findViewById(R.id.activity_user_sign_in_password_toggle);

        TextView topHint = findViewById(R.id.sign_in_top_hint);
        if (AppUtils.isAffCarrier(this)) {
            String signUpText = getString(R.string.sign_up);
            topHint.setText(getString(R.string.dont_have_account) + " " + signUpText);

            TextLinkHelper.applyLink(topHint, signUpText,
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color),
                    () -> {
                AnalyticsTracker2.trackClick(this, UIView.SignUp, UIEventScreen.SignIn);
                startActivity(new Intent(this, UserSignUpActivity.class));
            });
        } else {
            topHint.setVisibility(View.GONE);
        }

        LinearLayout passwordContainer = findViewById(R.id.password_input_space);
        // Both input blocks use the same child ids, so each child is looked up inside its own
        // container.
        TextView passwordInputSpaceTitle = passwordContainer.findViewById(R.id.input_item_title);
        passwordInputSpaceTitle.setText(R.string.sign_in_password_hint);

        passwordInput = passwordContainer.findViewById(R.id.input_item_edit);
        passwordNoteText = passwordContainer.findViewById(R.id.input_item_note);

        setNoteText(passwordNoteText, getString(R.string.sign_in_note_password), false);

        LinearLayout emailContainer = findViewById(R.id.email_input_space);
        TextView emailInputSpaceTitle = emailContainer.findViewById(R.id.input_item_title);

        int signInTextRes = useMdnOnSignIn ? R.string.sign_in_phone_hint
                : R.string.sign_up_email_hint;
        emailInputSpaceTitle.setText(signInTextRes);

        emailOrMdnInput = emailContainer.findViewById(R.id.input_item_edit);
        emailNoteText = emailContainer.findViewById(R.id.input_item_note);

        findViewById(R.id.header_back_button).setOnClickListener(view -> onBackPressed());

        // The forgot-email link shows unless the extra is false; the forgot-email flow itself
        // passes false.
        int forgotEmailViewVisibility = View.VISIBLE;
        //determines whether or not to show forgot email text
        if (!getIntent().getBooleanExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.ShowForgotEmailText", true)) {
            forgotEmailViewVisibility = View.GONE;
        }
        forgotEmailLink.setVisibility(forgotEmailViewVisibility);

        if (useMdnOnSignIn) {
            setNoteText(emailNoteText, getString(R.string.sign_in_note_mdn), false);
            emailOrMdnInput.setInputType(InputType.TYPE_CLASS_PHONE);
            // Limits the phone field to the formatted maximum length from resources, so the typed
            // length counts the formatting characters the watcher inserts.
            emailOrMdnInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    getResources().getInteger(
                            com.renratro.android.mediabackup.vault.cricket.R.integer.formatted_mdn_length_max))});

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) passwordContainer.getLayoutParams();
            // Changes the layout params in place, doubling the gap above the password block; for
            // example a 16 px margin becomes 32 px.
            params.topMargin *= 2;
        }
    }

    public final void setForgotLinkListeners() {
        forgotPasswordLink.setOnClickListener(v -> {
            AnalyticsTracker2.trackLinkClick(this, UIView.ForgotPassword, currentScreen);
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        });

        forgotEmailLink.setOnClickListener(v -> {
            AnalyticsTracker2.trackLinkClick(this, UIView.ForgotEmail, currentScreen);
            // Forgot email opens a new instance of this activity in phone mode with the
            // forgot-email link hidden, so the user signs in with a phone number instead.
            Intent restIntent = new Intent(this, UserSignInActivity.class);
            restIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowForgotEmailText", false);
            restIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UseMdnOnSignIn", true);
            startActivity(restIntent);
        });
    }

    /**
     * Method submitSignIn - Stores the entered password and email address or phone number,
     * marks the user as returning and starts the sign-in request.
     */
    public void submitSignIn() {
        AppResetter.hideKeyboard(this);

        // Stores the password in the secured settings and marks the user with the value "Return"
        // before the request starts.
        SecuredDeviceSetting.Password.setValue(this, passwordInput.getText().toString());
        DeviceSetting.NewUser.setValue(this, "Return");

        // Phone mode stores the normalized number and clears the email, and email mode does the
        // reverse, so only one identifier is stored. The email text is stored as typed, without
        // EmailNormalizer.
        if (useMdnOnSignIn) {
            AnalyticsTracker2.trackClick(this, UIView.SignInWithPhoneNumber, currentScreen);

            String normalizedMdn =
                    AppUtils.normalizeMdn(this, emailOrMdnInput.getText().toString());
            DeviceSetting.Mdn.setValue(this, normalizedMdn);
            DeviceSetting.EmailAddress.setValue(this, null);

        } else {
            AnalyticsTracker2.trackClick(this, UIView.SignIn, currentScreen);

            DeviceSetting.EmailAddress.setValue(this, emailOrMdnInput.getText().toString());
            DeviceSetting.Mdn.setValue(this, null);
        }

        // The SignIn request gets no send method and no code, and reports back through
        // onProvisionSuccess or onProvisionError.
        pendingRequest = ProvisionHelper.provisionByEmail(this, currentScreen,
                null, null, ProvisionRequestType.SignIn, this);
    }

    @Override
    public void onProvisionSuccess() {}

    @Override
    public void onProvisionError(ProvisionResponse provisionResponse) {
        logger.debug("[PROV] provisionResponse.status = " + provisionResponse.status);
        // Every error turns the sub-heading red with an error icon and disables continue until an
        // edit runs validateInputs again. The status then picks one of three messages.
        hasProvisionError = true;

        subHeadingText.setTextColor(ContextCompat.getColor(this,
                com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
        subHeadingText.setCompoundDrawablesWithIntrinsicBounds(
                com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_error, 0, 0, 0);
        continueButton.setEnabled(false);

        // Blocked shows the lockout text with a contact link; a tap logs the event and calls
        // AppUtils.runBackgroundTask. The return keeps the generic message below from replacing
        // it.
        if (provisionResponse.status == ProvisionResponse.Status.Type.Blocked) {
            subHeadingText.setText(Html.fromHtml(getString(R.string.otp_verify_code_lockout)));

            AnalyticsTracker2.trackError(this, UIView.OTPLockout, currentScreen);

            subHeadingText.setOnClickListener(v -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.ContactSupport, currentScreen);
                AppUtils.runBackgroundTask(this);
            });

            TextLinkHelper.applyLink(subHeadingText, getString(R.string.contact_us_text),
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color),
                    () -> {});

            return;
        }

        // This status gets its own message with a "Sign in?" link that opens WelcomeActivity, then
        // returns.
        if (provisionResponse.status == ProvisionResponse.Status.Type.ALREADY_PROVISIONED_SOCIAL) {
            subHeadingText.setText(R.string.provision_email_login_error_message);
            subHeadingText.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));

            AnalyticsTracker2.trackError(this, UIView.AlreadyProvisionedSocial, UIEventScreen.SignIn);

            String signInText = (getString(R.string.sign_in) + "?");
            TextLinkHelper.applyLink(subHeadingText, signInText,
                    ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color),
                    () -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.SignIn, UIEventScreen.SignIn);
                startActivity(new Intent(this, WelcomeActivity.class));
            });

            return;
        }

        // Removes any support click left on the sub-heading by an earlier Blocked error.
        subHeadingText.setOnClickListener(null);

        int signInAccountRes = useMdnOnSignIn ? R.string.sign_in_account_already_provisioned_mdn
                : R.string.sign_in_account_already_provisioned;
        subHeadingText.setText(getString(signInAccountRes));

        // The mismatch event depends on which identifier the user entered.
        UIView view = useMdnOnSignIn ? UIView.PhoneNumberPasswordMismatch
                : UIView.EmailPasswordMismatch;

        AnalyticsTracker2.trackError(this, view, currentScreen);
    }

    @Override
    public void onBackPressed() {
        // Email mode starts the welcome screen chosen by the onboarding setting. Phone mode only
        // finishes, which returns to whatever screen is below it in the back stack.
        if (!useMdnOnSignIn) {
            Class welcomeClass = AppUtils.isMomOnboardingEnabled(this)
                    ? WelcomeActivity.class : LegacyWelcomeActivity.class;
            startActivity(new Intent(this, welcomeClass));
        }
        overridePendingTransition(com.renratro.android.mediabackup.vault.cricket.R.anim.slide_frag_in,
                com.renratro.android.mediabackup.vault.cricket.R.anim.slide_frag_out);
        finish();
    }
}
