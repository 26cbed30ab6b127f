/*
 * Signs in with an email address and a password. Two text listeners keep the Log in button enabled
 * only for a valid address and a non-empty password. A press shows a blocking spinner and starts a
 * CognitoApiTask whose result comes back to onLogInResult. A success goes to
 * ProvisioningHelper.finishSignIn with the trimmed address, and any other result goes to its error
 * dialog. The links to login retrieval and to sign-up replace this screen.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * Signs in to an existing unified account with its email address and password. It also leads to
 * retrieving a forgotten login and to creating an account.
 */
public class CognitoLogInActivity extends Activity {
    public EditText emailText;
    public EditText passwordText;
    public TextView passwordToggle;
    public Button logInButton;
    /**
     * Not cancelable, so the user cannot act while a request runs; only onLogInResult dismisses
     * it.
     */
    public ProgressDialog progressDialog;
    /**
     * Null until the first press; each press replaces it with a new request.
     */
    public CognitoApiTask logInTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.cognito_activity_log_in);
        // Must run before the prefill and listeners below, which all use the fields it sets.
        initViews();

        // The screen that retrieved the login passes the address it found, so only the password is
        // left to type.
        String email = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Email");
        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        }

        AppUtils.bindPasswordToggle(passwordText, passwordToggle);
        AppUtils.addAfterTextChangedListener(emailText, this::updateLogInButton);
        AppUtils.addAfterTextChangedListener(passwordText, this::updateLogInButton);
        // Sets the first state by hand, since the prefilled address was set before any listener
        // existed.
        updateLogInButton();

        AnalyticsTracker2.trackScreen(this, UIEventScreen.SignIn);
    }

    public final void initViews() {
        emailText = (EditText) findViewById(R.id.activity_log_in_email_text);
        passwordText = (EditText) findViewById(R.id.activity_log_in_password_text);
        passwordToggle = (TextView) findViewById(R.id.password_toggle_button);
        logInButton = (Button) findViewById(R.id.log_in_button);
        logInButton.setOnClickListener(v -> logIn());

        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.sign_in));
        // The header's back arrow behaves exactly like the system Back key.
        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());

        // Both links replace this screen; the retrieval screen and sign-up open it again when the
        // user goes back.
        findViewById(R.id.activity_log_in_forgot_login).setOnClickListener(v -> {
            AnalyticsTracker2.trackLinkClick(this, UIView.RetrieveLoginInfo, UIEventScreen.SignIn);
            startActivity(new Intent(this, CognitoRetrieveLogInActivity.class));
            finish();
        });
        findViewById(R.id.activity_log_in_sign_up).setOnClickListener(v -> {
            AnalyticsTracker2.trackLinkClick(this, UIView.SignUp, UIEventScreen.SignIn);
            startActivity(new Intent(this, CognitoSignUpActivity.class));
            finish();
        });

        // Created once and reused for every attempt.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.logging_in));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        // Clears the typed password from the field as the screen goes away.
        passwordText.setText("");
        // Cancelling the request here keeps onLogInResult from running after the activity is
        // gone.
        TaskUtils.cancel(logInTask);
        super.onDestroy();
    }

    /**
     * Log in is enabled once the address is valid and a password has been typed; the server
     * decides whether the password is right.
     */
    public final void updateLogInButton() {
        // A valid address with a one-character password enables the button, while any address with
        // an empty password disables it. The address is trimmed and the password is not, the same
        // as logIn sends them.
        boolean enabled = EmailValidator.isValid(emailText.getText().toString().trim()) && passwordText.length() != 0;
        // The background is set by hand for each state, so it has to change together with
        // setEnabled.
        logInButton.setBackgroundResource(enabled ? com.renratro.android.mediabackup.vault.cricket.R.color.main_color
                : com.renratro.android.mediabackup.vault.cricket.R.color.darker_gray_color);
        logInButton.setEnabled(enabled);
    }

    public void logIn() {
        progressDialog.show();
        AnalyticsTracker2.trackClick(this, UIView.Login, UIEventScreen.SignIn);

        AuthenticateParams params = new AuthenticateParams();
        // "EMAIL" appears both as the params type and as the task's call type, and the two are
        // kept the same.
        params.type = "EMAIL";
        params.identification = emailText.getText().toString().trim();
        // The password is sent exactly as typed, without trimming.
        params.password = passwordText.getText().toString();
        logInTask = new CognitoApiTask(this, "EMAIL", params, this::onLogInResult);
        logInTask.execute();
    }

    /**
     * Any result that is not an authenticate response goes to the error handler, whose second
     * button, where the error has one, opens sign-up.
     */
    public final void onLogInResult(Object result) {
        // Dismissed first on every outcome, so the spinner never stays up after a result.
        progressDialog.dismiss();

        if (!(result instanceof UnifiedAccountRestClient.AuthenticateResponse)) {
            // null is passed as the third argument as it stands; the lambda is the second-button
            // action.
            ProvisioningHelper.showProvisioningError(this, result, null, () -> {
                startActivity(new Intent(this, CognitoSignUpActivity.class));
                finish();
            }, UIEventScreen.SignIn);
        } else {
            // The same trimmed address that was sent is passed on for the signed-in account.
            ProvisioningHelper.finishSignIn(this, result, emailText.getText().toString().trim());
        }
    }
}
