/*
 * Offers single sign-on for the email address stored on the device and runs a two-step sign-in
 * when the user taps continue. If storage permission is missing it asks for it first, and sign-on
 * then starts after the answer whether or not it was granted. The first task sends an SSO request;
 * on an authenticate response, a second task refreshes the auth token, and only then is
 * provisioning finished. Both tasks are held in ssoTask, so onDestroy cancels whichever one is
 * current, and each failure leads from the error dialog to the log-in screen.
 */
package com.renratro.android.mediabackup.vault.cognito;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.CognitoApiTask;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.BrowserLauncher;
import com.renratro.android.obfuscated.ProvisioningHelper;
import com.renratro.android.obfuscated.TextLinkHelper;
import com.renratro.android.obfuscated.PermissionChecker;
import com.renratro.android.obfuscated.SsoParams;
import com.renratro.android.obfuscated.TaskUtils;

public class CognitoSsoSignInActivity extends Activity
{
    public ProgressDialog progressDialog;
    public CognitoApiTask ssoTask;

    public final void requestStoragePermission()
    {
        // Request code 0 is not checked in onRequestPermissionsResult, which handles any answer
        // the same way.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
        // Logged when the system popup is requested, before the user answers.
        AnalyticsTracker2.logViewShown(this, UIView.OSMediaPermissionsPopup, UIEventScreen.SingleSignOnEnabled, null);
    }

    public final void setupLegalLinks()
    {
        int color = ContextCompat.getColor(this, R.color.link_color);
        TextView textView = findViewById(com.renratro.android.mediabackup.vault.R.id.sso_sign_in_eula_note_text);
        // The same three legal links as the sign-up screen, tagged with the sign-up screen in
        // analytics.
        TextLinkHelper.applyLink(textView, getString(com.renratro.android.mediabackup.vault.R.string.signing_in_terms), color, () -> {
            UIView from = UIView.TermsOfService;
            AnalyticsTracker2.trackLinkClick(this, from, UIEventScreen.SignUp);
            BrowserLauncher.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.terms_condition_url));
        });
        TextLinkHelper.applyLink(textView, getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy), color, () -> {
            UIView from = UIView.PrivacyPolicyCarrier;
            AnalyticsTracker2.trackLinkClick(this, from, UIEventScreen.SignUp);
            BrowserLauncher.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url));
        });
        TextLinkHelper.applyLink(textView, getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_renratro), color, () -> {
            UIView from = UIView.PrivacyPolicy;
            AnalyticsTracker2.trackLinkClick(this, from, UIEventScreen.SignUp);
            BrowserLauncher.openUrl(this, getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url_renratro));
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cognito_activity_sso_sign_in);
        setupLegalLinks();
        ((TextView)findViewById(com.renratro.android.mediabackup.vault.R.id.sso_sign_in_email_text)).setText(DeviceSetting.EmailAddress.getValue(this));
        findViewById(com.renratro.android.mediabackup.vault.R.id.sso_sign_in_continue_button).setOnClickListener(
                v-> {
                    if(PermissionChecker.hasStoragePermission(this))
                    {
                        startSingleSignOn();
                    }
                    else
                    {
                        requestStoragePermission();
                    }
                }
        );

        // Not cancelable, so the user cannot dismiss it while either sign-on task is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(com.renratro.android.mediabackup.vault.R.string.logging_in));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        AnalyticsTracker2.trackScreen(this, UIEventScreen.SingleSignOnEnabled);
    }

    @Override
    public void onDestroy()
    {
        TaskUtils.cancel(ssoTask);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionString, @NonNull int[] grantResult)
    {
        // An empty grant array, as when the request is interrupted, is tracked as disabled.
        AnalyticsTracker2.trackClick(this, grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED ? UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled, UIEventScreen.SingleSignOnEnabled);
        // Sign-on starts whatever the answer was.
        startSingleSignOn();
    }

    public void startSingleSignOn()
    {
        progressDialog.show();
        SsoParams params = new SsoParams();
        // Only the sender id is sent; unlike sign-up, no email or password is included.
        params.senderId = getString(com.renratro.android.mediabackup.vault.R.string.gcm_sender_id);

        AnalyticsTracker2.trackClick(this, UIView.SingleSignOnContinue, UIEventScreen.SingleSignOnEnabled);
        ssoTask = new CognitoApiTask(this, "SSO", params, this::onSsoResult);
        ssoTask.execute();
    }

    public final void onSsoResult(Object result)
    {
        progressDialog.dismiss();

        if(!(result instanceof UnifiedAccountRestClient.AuthenticateResponse))
        {
            ProvisioningHelper.showProvisioningError(this, result, null, () -> {
                startActivity(new Intent(this, CognitoLogInActivity.class));
                finish();
            }, UIEventScreen.SingleSignOnEnabled);
        }
        else
        {
            // The SSO answer stores no tokens, so a live id token is fetched before provisioning.
            ssoTask = new CognitoApiTask(this, "auth_token_refresh", result, refreshed -> {
                // A refresh hands back null once the new tokens are stored, or the exception it met.
                if(refreshed instanceof Exception)
                {
                    ProvisioningHelper.showProvisioningError(this, refreshed, null, () -> {
                        startActivity(new Intent(this, CognitoLogInActivity.class));
                        finish();
                    }, UIEventScreen.SingleSignOnEnabled);
                    return;
                }
                // Provisioning uses the original SSO result, not the refresh answer, with no email
                // passed.
                ProvisioningHelper.finishProvisioning(this, result, false, null, null);
                finish();
            });
            ssoTask.execute();
        }
    }
}
