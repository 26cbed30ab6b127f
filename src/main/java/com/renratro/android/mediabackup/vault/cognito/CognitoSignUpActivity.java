/*
 * Runs the account sign-up screen. It collects an email, a phone number and a password, and it
 * enables the create button only when the last validation pass found all three valid and the terms
 * box checked. It then takes one of two paths. If the device has no stored phone number, it
 * requests a one-time code for the typed number and hands off to the code verification screen.
 * Otherwise it sends a single sign-on request with the email and password and finishes
 * provisioning. updateCreateButton is the shared validation step, called from the text and
 * checkbox listeners, and it writes the emailValid, passwordValid and mdn fields that the focus
 * listeners and click handler read.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LegacyWelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.ProgramEducationActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontCheckBox;
import com.renratro.android.obfuscated.CognitoApiTask;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.BrowserLauncher;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.FileKeys;
import com.renratro.android.obfuscated.TextLinkHelper;
import com.renratro.android.obfuscated.OtpRequestParams;
import com.renratro.android.obfuscated.RemoteFileFetcher;
import com.renratro.android.obfuscated.SsoParams;
import com.renratro.android.obfuscated.TaskUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class CognitoSignUpActivity extends Activity {
    public TextInputLayout emailLayout;
    public TextInputLayout phoneLayout;
    public TextInputLayout passwordLayout;
    public EditText emailText;
    public EditText phoneText;
    public EditText passwordText;
    public TextView passwordToggle;
    public TextView emailNote;
    public TextView phoneNote;
    public TextView passwordNote;
    public CustomFontCheckBox eulaCheckBox;
    public Button createAccountButton;

    /**
     * Normalized phone number from the last updateCreateButton pass, or null when the typed text
     * did not normalize; the create button is enabled only while it is non-null.
     */
    public String mdn;
    /**
     * Set when prefillMdn filled the phone field from the stored device number; reported in the
     * screen and click analytics.
     */
    public boolean phoneNumberPopulated;
    /**
     * Both tasks are kept in fields so onDestroy can cancel them; either may still be null if its
     * request never started.
     */
    public CognitoApiTask signUpTask;
    public CognitoApiTask mdnOtpTask;

    //animation
    public ImageView logoView;
    public Animation logoFadeIn;
    public Animation logoFadeOut;
    public ScrollView scrollView;
    /**
     * Set on each layout pass from the measured keyboard height and read by the delayed logo
     * animation.
     */
    public boolean keyboardVisible;
    /**
     * Toggle between the two scroll directions: the keyboard-hidden branch sets it and the
     * keyboard-shown branch clears it.
     */
    public boolean scrolledForKeyboard;
    /**
     * Makes the logo fade-in play only once, on the first keyboard-hidden pass.
     */
    public boolean logoAnimated;
    public ProgressDialog progressDialog;
    /**
     * Cached by updateCreateButton so the focus listeners can show an error on leaving a field
     * without re-validating.
     */
    public boolean emailValid;
    public boolean passwordValid;

    /**
     * Binds xml view elements to member variables
     */
    public final void bindViews()
    {
        emailLayout = findViewById(R.id.sign_up_email_box);
        phoneLayout = findViewById(R.id.sign_up_phone_box);
        passwordLayout = findViewById(R.id.sign_up_password_box);

        emailText = findViewById(R.id.sign_up_email_text);
        phoneText = findViewById(R.id.sign_up_phone_text);
        passwordText = findViewById(R.id.sign_up_password_text);
        passwordToggle = findViewById(R.id.password_toggle_button);

        emailNote = findViewById(R.id.sign_up_email_input_note);
        phoneNote = findViewById(R.id.sign_up_mdn_input_note);
        passwordNote = findViewById(R.id.sign_up_password_input_note);

        eulaCheckBox = findViewById(R.id.eula_note);
        createAccountButton = findViewById(R.id.activity_sign_up_create_account_button);

        scrollView = findViewById(R.id.activity_log_in_scrollview);
        logoView = findViewById(R.id.activity_log_in_app_logo);
        logoFadeIn = new AlphaAnimation(0.0f, 1.0f);
        logoFadeIn.setDuration(1000);
        // The logo becomes visible only when the fade-in starts, so it appears through the
        // animation rather than before it.
        AppUtils.setAnimationStartListener(logoFadeIn, ()-> logoView.setVisibility(View.VISIBLE));
        logoFadeOut = new AlphaAnimation(1.0f, 0.0f);
        logoFadeOut.setDuration(1000);
        // Registered after logoView, scrollView and both animations are assigned, because the
        // layout listener uses them.
        watchKeyboard();

        TextView title = findViewById(R.id.header_title);
        title.setText(getString(R.string.sign_in_header_lets_get_started));
        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());

        // One dialog serves both requests; its message starts as the OTP text, and startSignUp
        // swaps it for the sign-up text.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.requesting_otp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since every findViewById there searches this
        // content.
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.cognito_activity_sign_up);
        bindViews();

        setupInputListeners();
        setupLegalLinks();

        createAccountButton.setOnClickListener(this::onCreateClick);

        AppUtils.bindPasswordToggle(passwordText, passwordToggle);

        // Runs after setupInputListeners, so the prefilled text passes through the phone
        // formatting watcher and updateCreateButton.
        prefillMdn();

        // Built after prefillMdn so isPhoneNumberPopulated reflects whether the field was filled
        // from the device.
        HashMap<String, String> eventValues = new HashMap<>(2);
        eventValues.put("screen", UIEventScreen.SignUp.toString());
        eventValues.put("isPhoneNumberPopulated", phoneNumberPopulated ? Boolean.TRUE.toString() : Boolean.FALSE.toString());

        AnalyticsTracker2.trackScreenEvent(this, eventValues);
    }

    @Override
    public void onDestroy()
    {
        // Clears the typed password from the field before the activity goes away.
        passwordText.setText("");
        TaskUtils.cancel(mdnOtpTask);
        TaskUtils.cancel(signUpTask);
        super.onDestroy();
    }

    public final void setupLegalLinks()
    {
        int color = ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color);

        // All three links sit on the same checkbox text; each logs which link was tapped before
        // opening its own URL.
        TextLinkHelper.applyLink(eulaCheckBox, getString(R.string.signing_in_terms), color, () -> {
            UIView from = UIView.TermsOfService;
            AnalyticsTracker2.trackLinkClick(this, from, UIEventScreen.SignUp);
            BrowserLauncher.openUrl(this, getString(R.string.terms_condition_url));
        });
        TextLinkHelper.applyLink(eulaCheckBox, getString(R.string.signing_in_privacy), color, () -> {
            UIView from = UIView.PrivacyPolicyCarrier;
            AnalyticsTracker2.trackLinkClick(this, from, UIEventScreen.SignUp);
            BrowserLauncher.openUrl(this, getString(R.string.privacy_policy_url));
        });
        TextLinkHelper.applyLink(eulaCheckBox, getString(R.string.signing_in_privacy_renratro), color, () -> {
            UIView from = UIView.PrivacyPolicy;
            AnalyticsTracker2.trackLinkClick(this, from, UIEventScreen.SignUp);
            BrowserLauncher.openUrl(this, getString(R.string.privacy_policy_url_renratro));
        });
    }

    public final void trackCreateAccountClick()
    {
        HashMap<String, String> eventValues = new HashMap<>(3);
        eventValues.put("screen", UIEventScreen.SignUp.toString());
        eventValues.put("isPhoneNumberPopulated", phoneNumberPopulated ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        eventValues.put("button", UIView.CreateAccount.toString());
        AnalyticsTracker2.trackClickEvent(this, eventValues);
    }

    /**
     * Fills the phone field from the stored device number and locks it; when normalizeMdn returns
     * null, the field stays editable and phoneNumberPopulated stays false.
     */
    public final void prefillMdn()
    {
        String mdn = DeviceSetting.Mdn.getValue(this);
        mdn = AppUtils.normalizeMdn(this, mdn);

        if(mdn == null)
        {
            return;
        }

        // Needs a normalized number of at least six characters. For 4155551234 the text becomes
        // (415)5551234, which the phone watcher then rewrites to (415) 555-1234.
        String areaCode = mdn.substring(0,3);
        String prefix = mdn.substring(3,6);
        String postfix = mdn.substring(6);
        phoneText.setText("(" + areaCode + ")" + prefix + postfix);
        // A null key listener and no focus make the field read-only, so the prefilled number
        // cannot be changed.
        phoneText.setKeyListener(null);
        phoneText.setFocusable(false);
        phoneNumberPopulated = true;
    }

    public final void setupInputListeners()
    {
        emailText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
            {
                emailLayout.setError(null);
                emailNote.setVisibility(View.GONE);
            }
            else if(emailText.length() != 0 && !emailValid)
            {
                // A single-space error switches the layout into its error state, while the
                // readable message comes from emailNote.
                emailLayout.setError(" ");
                emailNote.setVisibility(View.VISIBLE);
            }
        });
        AppUtils.addAfterTextChangedListener(emailText, this::updateCreateButton);

        phoneText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
            {
                phoneLayout.setError(null);
                phoneNote.setText(getString(R.string.sign_up_phone_number_note));
                phoneNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
            }
            else if(phoneText.length() != 0 && mdn == null)
            {
                // mdn is null here when the last updateCreateButton pass could not normalize the
                // typed text.
                phoneLayout.setError(" ");
                phoneNote.setText(getString(R.string.sign_in_invalid_mdn_header));
                phoneNote.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }
        });
        // Formats the typed digits as "(xxx) xxx-xxxx" while keeping the cursor position from the end
        phoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher()
        {
            // Set just before the watcher's own setText, so the nested afterTextChanged that call
            // triggers only clears the flag instead of formatting again.
            boolean selfChanging = false;
            boolean deleting = false;
            int cursorFromEnd;

            // All three callbacks are overridden without calling super, so only the formatting
            // below is applied, not the platform watcher's.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Cursor distance from the end is kept because formatting inserts characters in
                // front of the cursor; restoring the same distance keeps it after the same digit.
                cursorFromEnd = s.length() - phoneText.getSelectionStart();
                // A deletion removes more characters than it inserts; formatting is skipped then,
                // so backspacing over a bracket or dash is not undone at once.
                deleting = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every pass rebuilds the format from the bare digits, so earlier brackets, spaces
                // and dashes never accumulate.
                String phone = s.toString().replaceAll("[^\\d]", "");
                if(selfChanging)
                {
                    selfChanging = false;
                }
                else if(phone.length() >= 6 && !deleting)
                {
                    selfChanging = true;
                    // For 4155551234 this gives (415) 555-1234; exactly six digits give (415)
                    // 555-, and any digits past ten go after the dash.
                    phone = "(" + phone.substring(0,3) + ") " + phone.substring(3,6) + "-" + phone.substring (6);
                    phoneText.setText(phone);
                    phoneText.setSelection(phoneText.getText().length() - cursorFromEnd);
                }
                else if(phone.length() >= 3 && !deleting)
                {
                    selfChanging = true;
                    // For 415 this gives (415) followed by a space; for 4155 it gives (415) 4.
                    phone = "(" + phone.substring(0,3) + ") " + phone.substring(3);
                    phoneText.setText(phone);
                    phoneText.setSelection(phoneText.getText().length() - cursorFromEnd);
                }
                // Re-validates on every change, including the nested one caused by the watcher's
                // own setText.
                refreshCreateButton(CognitoSignUpActivity.this);
            }
        });

        passwordText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
            {
                passwordLayout.setError(null);
                passwordNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
                passwordLayout.setErrorEnabled(false);
                // The show/hide toggle is visible only while the password field has focus.
                passwordToggle.setVisibility(View.VISIBLE);
            }
            else
            {
                passwordToggle.setVisibility(View.GONE);
                if(passwordText.length() != 0 && !passwordValid)
                {
                    // The error state is switched on only after leaving a non-empty invalid field;
                    // updateCreateButton reads it to keep the red note.
                    passwordLayout.setError(" ");
                    passwordLayout.setErrorEnabled(true);
                    passwordNote.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                }
            }
        });
        AppUtils.addAfterTextChangedListener(passwordText, this::updateCreateButton);
        // Checking or unchecking the terms box re-runs validation, since the button depends on it.
        eulaCheckBox.setOnCheckedChangeListener((button, checked) -> updateCreateButton());
    }

    public static EditText getPhoneText(CognitoSignUpActivity activity)
    {
        return activity.phoneText;
    }

    /**
     * Lets the anonymous phone watcher trigger validation on the activity.
     */
    public static void refreshCreateButton(CognitoSignUpActivity activity)
    {
        activity.updateCreateButton();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the welcome screen with a slide transition and finishes this one, instead of
        // returning to the previous activity.
        startActivity(new Intent(this, LegacyWelcomeActivity.class));
        overridePendingTransition(com.renratro.android.mediabackup.vault.cricket.R.anim.slide_frag_in,
                com.renratro.android.mediabackup.vault.cricket.R.anim.slide_frag_out);
        finish();
    }

    public final void onCreateClick(View v)
    {
        trackCreateAccountClick();
        // The stored device number, not the typed one, chooses the path; with none stored, the
        // typed number is verified by code first.
        String mdnValue = DeviceSetting.Mdn.getValue(this);
        if(TextUtils.isEmpty(mdnValue))
        {
            requestMdnOtp(mdn);
        }
        else
        {
            startSignUp();
        }
    }

    public void startSignUp()
    {
        progressDialog.setMessage(getString(R.string.signing_up));
        progressDialog.show();

        SsoParams params = new SsoParams();
        params.identification = emailText.getText().toString();
        params.password = passwordText.getText().toString();
        params.senderId = getString(R.string.gcm_sender_id);
        // The terms flag is sent as accepted, matching the checkbox that the button requires.
        params.extras.put("EULAAccepted", true);

        // The SSO task reports its answer, response or failure, to onSignUpResult.
        signUpTask = new CognitoApiTask(this, "SSO", params, this::onSignUpResult);
        signUpTask.execute();
    }

    public final void updateCreateButton()
    {
        // Each check stores its outcome in a field so the focus listeners and onCreateClick can
        // use it later.
        emailValid = EmailValidator.isValid(emailText.getText().toString());
        mdn = AppUtils.normalizeMdn(this, phoneText.getText().toString());
        passwordValid = ProvisioningHelper.isPasswordValidForUser(
                this,
                emailText.getText().toString(),
                passwordText.getText().toString().toCharArray());
        if(!passwordValid)
        {
            String pinText;
            // A password shorter than the minimum PIN length gets the neutral hint; a longer
            // invalid one gets the red note.
            if(passwordText.length() < getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.pin_length_min))
            {
                pinText = null;
            }
            else
            {
                pinText = getString(R.string.sign_in_invalid_password);
            }

            if(pinText == null)
            {
                // If leaving the field already switched the error on, the red note is left as it
                // is rather than reset to the neutral color.
                if(!passwordLayout.isErrorEnabled())
                {
                    passwordNote.setText(getString(R.string.sign_in_invalid_password));
                    passwordNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
                }
            }
            else
            {
                passwordNote.setText(getString(R.string.sign_in_invalid_password));
                passwordNote.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            if(emailText.length() != 0 && emailText.getText().toString().equalsIgnoreCase(passwordText.getText().toString()))
            {
                passwordNote.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                passwordNote.setText(getString(R.string.invalid_password_same_as_email));
            }
        }
        else
        {
            passwordNote.setText(getString(R.string.sign_in_invalid_password));
            passwordNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
            passwordLayout.setError(null);
        }
        // All four conditions must hold; any one failing greys the button and disables it.
        boolean enabled = emailValid && passwordValid && mdn != null && eulaCheckBox.isChecked();
        createAccountButton.setBackgroundResource((enabled) ? com.renratro.android.mediabackup.vault.cricket.R.color.main_color
                : com.renratro.android.mediabackup.vault.cricket.R.color.darker_gray_color);
        createAccountButton.setEnabled(enabled);
    }

    @SuppressLint("StaticFieldLeak")
    public final void onSignUpResult(Object result)
    {
        // The dialog is dismissed first on both the error and success paths.
        progressDialog.dismiss();

        // Any result that is not an authenticate response, such as an exception, is shown as an
        // error whose follow-up opens the log-in screen.
        if(!(result instanceof UnifiedAccountRestClient.AuthenticateResponse))
        {
            ProvisioningHelper.showProvisioningError(this, result, null, () -> {
                startActivity(new Intent(this, CognitoLogInActivity.class));
                finish();
            }, UIEventScreen.SignUp);
        }
        else
        {
            ProvisioningHelper.finishProvisioning(
                    this,
                    result,
                    true,
                    emailText.getText().toString(),
                    null);

            // The cloud storage settings update runs off the main thread, and navigation waits
            // until it finishes.
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    FileKeys.updateCloudStorageSettings(CognitoSignUpActivity.this, new RemoteFileFetcher(CognitoSignUpActivity.this));

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    if(ProvisioningHelper.shouldShowProgramEducation(CognitoSignUpActivity.this))
                    {
                        Intent intent = new Intent(CognitoSignUpActivity.this, ProgramEducationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        CognitoSignUpActivity.this.startActivity(intent);
                    }

                    // The activity finishes whether or not program education is opened.
                    finish();
                }
            }.execute();
        }
    }

    /**
     * Shows the dialog with its initial OTP message and sends the typed, normalized number.
     */
    public final void requestMdnOtp(final String mdn)
    {
        progressDialog.show();

        OtpRequestParams params = new OtpRequestParams();
        params.phoneNumber = mdn;
        mdnOtpTask = new CognitoApiTask(this, "MDN_OTP", params, this::onOtpResult);
        mdnOtpTask.execute();
    }

    public final void onOtpResult(Object result)
    {
        progressDialog.dismiss();

        // On failure the error dialog has no follow-up action, so the user stays on the form.
        if(!(result instanceof UnifiedAccountRestClient.OtpResponse))
        {
            ProvisioningHelper.showProvisioningError(this, result, null, null, UIEventScreen.SignUp);
        }
        else
        {
            // The password is stored here because this activity finishes and the verification
            // screen receives only the email, the number and the note.
            SecuredDeviceSetting.Password.setValue(this, passwordText.getText().toString());

            Intent intent = new Intent(this, CognitoOtpVerifyActivity.class);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Email", emailText.getText().toString());
            // Only digits are passed, so (415) 555-1234 is sent as 4155551234.
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Mdn", phoneText.getText().toString().replaceAll("[^0-9]",""));
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OtpNote", getString(R.string.sign_up_otp_verify_note));
            startActivity(intent);
            finish();
        }
    }

    public final void watchKeyboard()
    {
        final View activityRoot = findViewById(R.id.activity_sign_in_root);
        ViewTreeObserver observer = activityRoot.getViewTreeObserver();
        // Fires on every layout pass, including the ones caused by the keyboard opening or
        // closing.
        observer.addOnGlobalLayoutListener(() -> {
            int keyboardHeight = AppUtils.getKeyboardHeight(this, activityRoot);
            // A keyboard height above 500 counts as shown; smaller values, such as zero when it is
            // closed, count as hidden.
            boolean visible = keyboardHeight > 500;
            keyboardVisible = visible;
            animateLogoScroll();
        });
    }

    public final void animateLogoScroll()
    {
        // Height is read now, before the delay, and used as the scroll distance in both
        // directions.
        final int logoHeight = logoView.getHeight();
        // The 200 ms delay lets the layout settle before scrolling.
        new Handler().postDelayed(() -> {
            if(keyboardVisible)
            {
                // scrolledForKeyboard is set only by the hidden branch, so the scroll-down runs
                // once after each hidden pass and does nothing on repeated shown passes.
                if(!scrolledForKeyboard)
                {
                    return;
                }
                logoView.startAnimation(logoFadeOut);
                // Scrolls down by the logo height over 800 ms while the logo fades out.
                ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", logoHeight);
                animation.setDuration(800);
                animation.start();
                scrolledForKeyboard = false;
            }
            else
            {
                if(!logoAnimated)
                {
                    logoView.startAnimation(logoFadeIn);
                    logoAnimated = true;
                }
                // A negative target sends the scroll back toward the top as the keyboard closes.
                ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", -logoHeight);
                animation.setDuration(800);
                animation.start();
                scrolledForKeyboard = true;
            }
        }, 200);
    }
}
