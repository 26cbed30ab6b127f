/*
 * Runs the email sign-up screen. It collects a phone number, an email and a password, and keeps
 * the sign-up button enabled only while all three validate and the EULA is accepted. On submit it
 * stores the entries in device settings and starts a provisioning task with itself as the
 * listener. Every text change and EULA toggle goes through refreshSignUpButton, which also caches
 * the normalized number and the validity flags that the focus listeners read when deciding whether
 * to show red warning notes. Provisioning errors come back through onProvisionError, which
 * rewrites the sub-heading with a message and a link chosen by the response status.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.renratro.android.mediabackup.vault.ui.views.EulaView;
import com.renratro.android.obfuscated.InputTracker;
import com.renratro.android.obfuscated.MdnFormattingTextWatcher;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.TextLinkHelper;
import com.renratro.android.obfuscated.DeviceProvisionTask;
import com.renratro.android.obfuscated.PasswordValidator;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.EmailNormalizer;

public class UserSignUpActivity extends Activity implements ProvisionListener {
    public final Logger logger = LoggerFactory.getLogger(UserSignUpActivity.class);
    public EditText emailEdit;
    public EditText mdnEdit;
    public EditText passwordEdit;
    public TextView emailNote;
    public TextView mdnNote;
    public TextView passwordNote;
    public TextView passwordToggleButton;
    public EulaView eulaView;
    public Button signUpButton;
    public DeviceProvisionTask provisionTask;
    /**
     * Normalized phone number from the last refreshSignUpButton call, or null when the field text
     * does not normalize; submitSignUp stores this value, not the formatted text in the field.
     */
    public String mdn;
    /**
     * Set by the Blocked and default branches of handleProvisionResponse and cleared by the next
     * refreshSignUpButton call, that is, the next edit or EULA toggle.
     */
    public boolean accountBlocked;
    /**
     * Cached by refreshSignUpButton so the focus listeners can decide on a warning without
     * validating again.
     */
    public boolean emailValid;
    public boolean passwordValid;
    public TextView subHeading;

    @Override
    public void onBackPressed() {
        // Starts the welcome screen picked by the onboarding feature flag instead of popping the
        // back stack; finish removes this screen so it is not left behind the welcome screen.
        Class<?> activityToLoad = FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_mom_onboarding) ? WelcomeActivity.class : LegacyWelcomeActivity.class;

        Intent intent = new Intent(this, activityToLoad);
        startActivity(intent);
        overridePendingTransition(com.renratro.android.mediabackup.vault.cricket.R.anim.slide_frag_in, com.renratro.android.mediabackup.vault.cricket.R.anim.slide_frag_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_user_social_sign_up);

        // bindViews must run first, because setupListeners and bindPasswordToggle use the fields
        // it assigns.
        bindViews();
        setupListeners();
        AppUtils.bindPasswordToggle(passwordEdit, passwordToggleButton);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.SignUp);
    }

    @Override
    public void onDestroy() {
        // Clears the password field before teardown and cancels the provisioning task that
        // submitSignUp may have started.
        passwordEdit.setText("");
        TaskUtils.cancel(provisionTask);
        super.onDestroy();
    }

    public final void bindViews() {
        TextView tvTopHeading = (TextView) findViewById(R.id.activity_user_sign_up_header_text);
        // The heading and the top hint both depend on AppUtils.isAffCarrier; in the other case the
        // sign-in hint is hidden.
        if (AppUtils.isAffCarrier(this)) {
            tvTopHeading.setText(R.string.renratro_photos_journey);
        } else {
            tvTopHeading.setText(R.string.sign_in_header_lets_get_started);
        }

        TextView tvTopHint = (TextView) findViewById(R.id.sign_up_top_hint);
        if (AppUtils.isAffCarrier(this)) {
            String linkText = getString(R.string.sign_in);
            tvTopHint.setText(getString(R.string.already_have_account) + " " + linkText);
            // Only the sign-in part of the hint becomes a link; tapping it opens
            // UserSignInActivity without finishing this screen.
            TextLinkHelper.applyLink(tvTopHint, linkText, ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.SignIn, UIEventScreen.SignUp);
                Intent intent = new Intent(this, UserSignInActivity.class);
                startActivity(intent);
            });
        } else {
            tvTopHint.setVisibility(View.GONE);
        }

        subHeading = (TextView) findViewById(R.id.activity_user_sign_up_sub_heading);

        // The three input blocks reuse the same child ids (input_item_title, input_item_edit,
        // input_item_note), so each lookup is scoped to its own container rather than to the whole
        // activity.
        LinearLayout containerMdn = (LinearLayout) findViewById(R.id.mdn_input_space);
        ((TextView) containerMdn.findViewById(R.id.input_item_title)).setText(R.string.sign_in_phone_hint);
        mdnEdit = containerMdn.findViewById(R.id.input_item_edit);
        mdnEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mdnNote = containerMdn.findViewById(R.id.input_item_note);

        LinearLayout containerEmail = (LinearLayout) findViewById(R.id.email_input_space);
        ((TextView) containerEmail.findViewById(R.id.input_item_title)).setText(R.string.sign_up_email_hint);
        emailEdit = containerEmail.findViewById(R.id.input_item_edit);
        emailNote = containerEmail.findViewById(R.id.input_item_note);

        LinearLayout containerPassword = (LinearLayout) findViewById(R.id.password_input_space);
        ((TextView) containerPassword.findViewById(R.id.input_item_title)).setText(R.string.sign_in_password_hint);
        passwordEdit = containerPassword.findViewById(R.id.input_item_edit);
        passwordNote = containerPassword.findViewById(R.id.input_item_note);
        // The password note starts as a plain hint; focus clears it, and leaving the field with an
        // invalid password replaces it with a red warning.
        showNote(passwordNote, getString(R.string.sign_in_note_password), false);
        passwordToggleButton = (TextView) findViewById(R.id.activity_user_sign_up_password_toggle_button);

        signUpButton = (Button) findViewById(R.id.activity_user_sign_up_button);
        signUpButton.setOnClickListener(view12 -> submitSignUp());
        // Starts disabled; only refreshSignUpButton enables it, once every field is valid and the
        // EULA is accepted.
        signUpButton.setEnabled(false);

        eulaView = findViewById(R.id.activity_user_sign_up_view_eula);
        eulaView.setUIEventScreen(UIEventScreen.SignUp);

        // A EULA checkbox change re-evaluates the button, as a text field change does.
        eulaView.setOnCheckboxChangedListener((compoundButton, b) -> refreshSignUpButton());
        if (AppUtils.isAffCarrier(this)) {
            // Changes only the top margin of the EULA view, from a dimension resource, and keeps
            // its other margins.
            RelativeLayout.LayoutParams eulaParams = (RelativeLayout.LayoutParams) eulaView.getLayoutParams();
            int eulaTop = getResources().getDimensionPixelOffset(com.renratro.android.mediabackup.vault.cricket.R.dimen.eula_top_margin_memories);
            eulaParams.setMargins(eulaParams.leftMargin, eulaTop, eulaParams.rightMargin, eulaParams.bottomMargin);
            eulaView.setLayoutParams(eulaParams);
        }

        // The header back button goes through onBackPressed, so both back routes lead to the same
        // welcome screen.
        findViewById(R.id.header_back_button).setOnClickListener(view1 -> onBackPressed());
    }

    public final void setupListeners() {
        final int autoScrollDelta = getResources().getDimensionPixelSize(com.renratro.android.mediabackup.vault.cricket.R.dimen.auto_scroll_delta_sign_up);
        final int delay = getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.input_box_scroll_delay);

        // Focus gain clears the note and, after input_box_scroll_delay milliseconds, scrolls the
        // sign-up scroll view to vertical offset autoScrollDelta; focus loss with non-empty text
        // that did not normalize (mdn still null) shows a red warning.
        mdnEdit.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mdnEdit.postDelayed(() -> findViewById(R.id.activity_user_sign_up_scrollview).scrollTo(0, autoScrollDelta), delay);
                showNote(mdnNote, null, false);
            } else if (mdnEdit.length() != 0 && mdn == null) {
                showNote(mdnNote, getString(R.string.sign_in_invalid_mdn_header), true);
            }
        });
        // The formatting watcher calls back after each change, so mdn is normalized again as the
        // user types.
        mdnEdit.addTextChangedListener(new MdnFormattingTextWatcher(mdnEdit, () -> {
            refreshSignUpButton();
        }));
        InputTracker emailValidator = new InputTracker(UIEventScreen.SignUp);
        // Focus loss with non-empty invalid text shows a warning; otherwise the entry is reported
        // to the InputTracker, passing the field and the normalized address when normalization
        // changed the text, or else just whether the field is empty.
        emailEdit.setOnFocusChangeListener((view, b) -> {
            if (b) {
                showNote(emailNote, null, false);
            } else if (emailEdit.length() != 0 && !emailValid) {
                showNote(emailNote, getString(R.string.verify_email_header), true);
            } else {
                String normalizedEmail = EmailNormalizer.normalize(emailEdit.getText().toString());
                if (normalizedEmail.compareTo(emailEdit.getText().toString()) != 0) {
                    emailValidator.trackNormalized(emailEdit, normalizedEmail);
                } else {
                    emailValidator.trackInput(TextUtils.isEmpty(normalizedEmail));
                }
            }
        });
        AppUtils.addAfterTextChangedListener(emailEdit, () -> {
            refreshSignUpButton();
        });
        // Focus gain clears the note, resets its colour because showNote never sets a non-warning
        // colour, and shows the visibility toggle; focus loss hides the toggle and warns on a
        // non-empty invalid password.
        passwordEdit.setOnFocusChangeListener((view, b) -> {
            if (b) {
                showNote(passwordNote, null, false);
                passwordNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
                passwordToggleButton.setVisibility(View.VISIBLE);
            } else {
                passwordToggleButton.setVisibility(View.GONE);
                if (passwordEdit.length() != 0 && !passwordValid) {
                    showNote(passwordNote, getString(R.string.sign_in_invalid_password), true);
                }
            }
        });
        AppUtils.addAfterTextChangedListener(passwordEdit, this::refreshSignUpButton);
    }

    public final void refreshSignUpButton() {
        // Recomputes all validity state from the current text on every call. For example, a valid
        // number, email and password with the EULA unchecked leave the button disabled; checking
        // the box calls this method again and enables it.
        mdn = AppUtils.normalizeMdn(this, mdnEdit.getText().toString());
        emailValid = EmailValidator.isValid(emailEdit.getText().toString());
        passwordValid = PasswordValidator.isValid(passwordEdit.getText().toString().toCharArray(), this);
        signUpButton.setEnabled(mdn != null && passwordValid && emailValid && eulaView.isEulaAccepted());

        // Any edit made after a blocked or already-provisioned response clears the flag.
        if (accountBlocked) {
            accountBlocked = false;
        }
    }

    /**
     * A null message clears the note. The colour changes only for warnings, so a note turned red
     * stays red until a caller resets it, as the password focus listener does.
     */
    public final void showNote(TextView noteText, String errorMessage, boolean isWarning) {
        noteText.setText(errorMessage);
        if (isWarning) {
            noteText.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
        }
    }

    public void submitSignUp() {
        // Entries are written to DeviceSetting before provisioning starts, with the password in
        // SecuredDeviceSetting; the returned task is kept so onDestroy can cancel it, and results
        // come back through this activity's ProvisionListener methods.
        AppResetter.hideKeyboard(this);
        AnalyticsTracker2.trackClick(this, UIView.CreateAccount, UIEventScreen.SignUp);

        DeviceSetting.EmailAddress.setValue(this, emailEdit.getText().toString());
        DeviceSetting.Mdn.setValue(this, mdn);
        SecuredDeviceSetting.Password.setValue(this, passwordEdit.getText().toString());
        DeviceSetting.NewUser.setValue(this, "New");

        provisionTask = ProvisionHelper.provisionByEmail(this, UIEventScreen.SignUp, null, null, ProvisionRequestType.SignUp, this);

    }

    @Override
    public void onProvisionError(ProvisionResponse response) {
        // Every error response is handled on this one path.
        handleProvisionResponse(response);
    }

    @Override
    public void onProvisionSuccess() {
    }


    /**
     * Picks the sub-heading content by status. Blocked shows a lockout message whose tap runs
     * AppUtils.runBackgroundTask, and it disables sign-up. ALREADY_PROVISIONED_SOCIAL shows a red
     * message with a "Sign in?" link to WelcomeActivity and leaves the button as it was. Every
     * other status shows an already-provisioned message whose link opens WelcomeActivity and
     * finishes this screen.
     */
    public final void handleProvisionResponse(ProvisionResponse provisionResponse) {
        logger.error("Error while Signing Up" + provisionResponse.status, new Object[0]);
        if (provisionResponse.status == ProvisionResponse.Status.Type.Blocked) {
            accountBlocked = true;
            // The lockout string is parsed as HTML before display.
            subHeading.setText(Html.fromHtml(getString(R.string.otp_verify_code_lockout)));
            subHeading.setOnClickListener(view1 -> {
                AnalyticsTracker2.trackClick(this, UIView.ContactSupport, UIEventScreen.SignUp);
                AppUtils.runBackgroundTask(this);
            });
            TextLinkHelper.applyLink(subHeading, getString(R.string.contact_us_text), ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
            });
            subHeading.setVisibility(View.VISIBLE);
            // Stays disabled until the next edit or EULA toggle runs refreshSignUpButton.
            signUpButton.setEnabled(false);

            AnalyticsTracker2.trackError(this, UIView.OTPLockout, UIEventScreen.SignUp);
        } else if (provisionResponse.status == ProvisionResponse.Status.Type.ALREADY_PROVISIONED_SOCIAL) {
            subHeading.setText(R.string.provision_email_login_error_message);
            subHeading.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
            AnalyticsTracker2.trackError(this, UIView.AlreadyProvisionedSocial, UIEventScreen.SignUp);

            TextLinkHelper.applyLink(subHeading, getString(R.string.sign_in) + "?", ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
                AnalyticsTracker2.trackClick(this, UIView.SignIn, UIEventScreen.SignUp);
                startActivity(new Intent(this, WelcomeActivity.class));
            });
            subHeading.setVisibility(View.VISIBLE);

        } else {
            // Removes the support click handler that an earlier Blocked response may have attached
            // to the sub-heading.
            subHeading.setOnClickListener(null);

            accountBlocked = true;
            subHeading.setText(getString(R.string.sign_up_account_already_provisioned));
            subHeading.setTextColor(getColor(com.renratro.android.mediabackup.vault.cricket.R.color.red_text_color));
            // Make signIn text clickable
            TextLinkHelper.applyLink(subHeading, getString(R.string.sign_in), ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
                AnalyticsTracker2.trackLinkClick(this, UIView.SignIn, UIEventScreen.SignUp);
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            });

            subHeading.setVisibility(View.VISIBLE);
            // As in the Blocked branch, the button stays disabled until the next edit or EULA
            // toggle.
            signUpButton.setEnabled(false);

            AnalyticsTracker2.trackError(this, UIView.AlreadyProvisioned, UIEventScreen.SignUp);
        }
    }

}
