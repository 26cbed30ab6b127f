/*
 * Shows the login identifier recovered by code verification and offers two ways on: resetting the
 * password or returning to log in. The RetrieveKey extra, the customer identification passed from
 * the verification screen, is shown in the masked text. It is forwarded either to the new-password
 * screen together with the EmailOtp extra, or to the log-in screen as its Email extra.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;

public class CognitoResetPasswordActivity extends Activity {
    public TextView logInButton;
    public Button resetPasswordButton;
    /**
     * Customer identification from the verification screen; used both as display text and as the
     * value passed onward.
     */
    public String retrieveKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.cognito_activity_reset_password);
        initViews();
        setupResetPasswordButton();
        // The log-in button shares the back behaviour, so both lead to the log-in screen with the
        // identifier passed along.
        logInButton.setOnClickListener(v -> onBackPressed());
        AnalyticsTracker2.trackScreen(this, UIEventScreen.LoginInfoRetrieved);
    }

    public final void initViews() {
        resetPasswordButton = (Button) findViewById(R.id.reset_password_button);
        logInButton = (TextView) findViewById(R.id.log_in_button);
        retrieveKey = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.RetrieveKey");
        ((TextView) findViewById(R.id.email_masked_text)).setText(getString(R.string.email_retrieved, retrieveKey));
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.retrieve_login_info));
        findViewById(R.id.header_back_button).setOnClickListener(v -> onBackPressed());
    }

    public final void setupResetPasswordButton() {
        resetPasswordButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackClick(this, UIView.ResetPassword, UIEventScreen.LoginInfoRetrieved);
            // The verified code is read from the intent at click time rather than kept in a field;
            // it and the identifier are what the new-password screen receives.
            String emailOtp = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.EmailOtp");
            Intent intent = new Intent(this, CognitoNewPasswordActivity.class);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RetrieveKey", retrieveKey);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.EmailOtp", emailOtp);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker2.trackNavigation(this, UIView.Login, UIEventScreen.LoginInfoRetrieved);
        Intent intent = new Intent(this, CognitoLogInActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Email", retrieveKey);
        startActivity(intent);
        finish();
    }
}
