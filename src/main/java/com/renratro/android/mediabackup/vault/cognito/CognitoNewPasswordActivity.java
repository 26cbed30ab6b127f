/*
 * Reads the retrieved account's identification and the validated email code from the intent. On
 * every edit it checks the new password against the sign-up rules, updating a colored note and the
 * save button. Save sends the identification, password and code in one
 * CHANGE_PASSWORD_OTP_VALIDATE call, behind a non-cancelable spinner. The result comes back to
 * onPasswordChanged, which either signs in through ProvisioningHelper or shows an error whose
 * second action restarts retrieval. Back always goes to log-in rather than to the previous screen.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.AuthenticateParams;
import com.renratro.android.obfuscated.CognitoApiTask;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.TaskUtils;

/**
 * Last step of retrieving a login: sets a new password for the retrieved account and signs in
 * with it. The code from the retrieval email is sent again with the new password as proof that
 * the request comes from the account's owner.
 */
public class CognitoNewPasswordActivity extends Activity {
    public TextInputLayout passwordLayout;
    public EditText passwordText;
    public TextView passwordToggle;
    public TextView passwordNote;
    public Button savePasswordButton;
    public ProgressDialog progressDialog;
    public CognitoApiTask changePasswordTask;
    /**
     * May be null when the extra is missing; updateSaveButton treats null as an empty
     * identification and onPasswordChanged then passes no email.
     */
    public String retrieveKey;
    /**
     * Forwarded to the server as received; nothing here checks it.
     */
    public String emailOtp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.cognito_activity_new_password);
        // The account's identification and the validated code, both forwarded unchanged from the
        // code screen through the retrieved-login screen.
        retrieveKey = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.RetrieveKey");
        emailOtp = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.EmailOtp");
        // Runs after the extras are read, because updateSaveButton, called just below, needs both
        // the views and retrieveKey.
        initViews();
        AppUtils.bindPasswordToggle(passwordText, passwordToggle);
        AppUtils.addAfterTextChangedListener(passwordText, this::updateSaveButton);
        updateSaveButton();
        AnalyticsTracker2.trackScreen(this, UIEventScreen.ResetPassword);
    }

    public final void initViews() {
        passwordLayout = (TextInputLayout) findViewById(R.id.sign_up_password_box);
        passwordText = (EditText) findViewById(R.id.sign_up_password_text);
        passwordToggle = (TextView) findViewById(R.id.password_toggle_button);
        passwordNote = (TextView) findViewById(R.id.sign_up_password_input_note);
        // Starts as the neutral rules text; updateSaveButton later recolors or replaces it.
        passwordNote.setText(getString(R.string.sign_in_invalid_password));
        savePasswordButton = (Button) findViewById(R.id.reset_password_button);
        savePasswordButton.setOnClickListener(v -> changePassword());
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.retrieve_login_info));
        // Goes through onBackPressed, so the header arrow also leads to log-in.
        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.logging_in));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        // Clears the typed password from the field as the screen goes away.
        passwordText.setText("");
        TaskUtils.cancel(changePasswordTask);
        super.onDestroy();
    }

    /**
     * The same password rules as at sign-up, including that the password may not be the email
     * address. The note turns red only once the password is long enough to be judged.
     */
    public final void updateSaveButton() {
        // null becomes an empty string, so the same-as-email branch below is skipped instead of
        // failing.
        String identification = retrieveKey != null ? retrieveKey : "";
        boolean valid = ProvisioningHelper.isPasswordValidForUser(this, identification, passwordText.getText().toString().toCharArray());
        if (valid) {
            passwordNote.setText(getString(R.string.sign_in_invalid_password));
            passwordNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
            passwordLayout.setError(null);
        } else if (identification.length() != 0 && identification.equalsIgnoreCase(passwordText.getText().toString())) {
            passwordNote.setText(getString(R.string.invalid_password_same_as_email));
            passwordNote.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        } else if (passwordText.length() >= getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.pin_length_min)) {
            passwordNote.setText(getString(R.string.sign_in_invalid_password));
            passwordNote.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        } else {
            passwordNote.setText(getString(R.string.sign_in_invalid_password));
            passwordNote.setTextColor(ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.cricket.R.color.text_color));
        }
        // Background and enabled state change together, as on the log-in screen.
        savePasswordButton.setBackgroundResource(valid ? com.renratro.android.mediabackup.vault.cricket.R.color.main_color
                : com.renratro.android.mediabackup.vault.cricket.R.color.darker_gray_color);
        savePasswordButton.setEnabled(valid);
    }

    public void changePassword() {
        progressDialog.show();
        AnalyticsTracker2.trackClick(this, UIView.ResetPassword, UIEventScreen.ResetPassword);

        AuthenticateParams params = new AuthenticateParams();
        // One request both validates the code and sets the password; the same string names the
        // task's call.
        params.type = "CHANGE_PASSWORD_OTP_VALIDATE";
        params.identification = retrieveKey;
        // The password is sent exactly as typed, without trimming, which is the same text that was
        // validated above.
        params.password = passwordText.getText().toString();
        // The code goes with the customer, as in the code check of the retrieval.
        params.customerExtras.put("EmailCode", emailOtp);
        changePasswordTask = new CognitoApiTask(this, "CHANGE_PASSWORD_OTP_VALIDATE", params, this::onPasswordChanged);
        changePasswordTask.execute();
    }

    /**
     * A success signs the user in like a log-in. On an error the dialog's second button, where the
     * error has one, starts the retrieval over, since a code is only good for a short time.
     */
    public final void onPasswordChanged(Object result) {
        // Dismissed first on every outcome, so the spinner never stays up after a result.
        progressDialog.dismiss();

        if (!(result instanceof UnifiedAccountRestClient.AuthenticateResponse)) {
            // null is passed as the third argument as it stands; the lambda is the second-button
            // action that restarts retrieval.
            ProvisioningHelper.showProvisioningError(this, result, null, () -> {
                startActivity(new Intent(this, CognitoRetrieveLogInActivity.class));
                finish();
            }, UIEventScreen.ResetPassword);
        } else {
            // The identification is only stored as the email address when it is one.
            String email = retrieveKey != null && EmailValidator.isValid(retrieveKey) ? retrieveKey : null;
            ProvisioningHelper.finishSignIn(this, result, email);
        }
    }

    @Override
    public void onBackPressed() {
        // Like the retrieved-login screen, back leads to log-in with the retrieved identification
        // filled in.
        Intent intent = new Intent(this, CognitoLogInActivity.class);
        // retrieveKey may be null or not an address; log-in fills the field only when the extra is
        // non-empty.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Email", retrieveKey);
        startActivity(intent);
        // Removes this screen, so it is not left underneath log-in.
        finish();
    }
}
