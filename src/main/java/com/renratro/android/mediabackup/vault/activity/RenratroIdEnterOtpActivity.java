/*
 * Verifies the one-time code sent to the user's email address or phone number, then provisions the
 * account. Continue swaps the input for a dots animation and runs VerifyOtpTask, whose result goes
 * through handleCallResponse on the UI thread. A "valid" code leads to provision, which may first
 * start a RefreshTokenTask and then calls ProvisionHelper with this activity as the
 * ProvisionListener. onProvisionSuccess sends the user to MDN entry when no phone number is
 * stored, and otherwise through checkStoragePermission to CellularScreenActivity; failures bring
 * back the input screen with an error. The isMdn flag, read once from the launching intent, picks
 * texts, stored values and analytics screens throughout.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.rest.model.RenratroIdVerifyOtpRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.RefreshTokenTask;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.RenratroIdClient;
import com.bumptech.glide.Glide;
import com.renratro.android.obfuscated.PermissionChecker;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.TokenExpiry;
import com.google.android.material.textfield.TextInputLayout;

public class RenratroIdEnterOtpActivity extends Activity implements ProvisionListener
{
    public final Logger logger = LoggerFactory.getLogger(RenratroIdEnterOtpActivity.class);
    public TextView headerView;
    public TextView inputErrorText;
    public TextView footNoteText;
    public EditText otpInput;
    public Button continueButton;
    public View topErrorZone;
    public TextView errorMessage;
    public View otpInputScreen;
    public View dotsScreen;
    public ImageView dotsAnimation;
    /**
     * True when the send-OTP type extra equals "mdn", ignoring case; it also decides whether the
     * tokens in a "valid" response are stored and where the edit link leads.
     */
    public boolean isMdn;
    /**
     * Defaults to true when the intent has no EditEmail extra; false hides the edit link.
     */
    public boolean editEmailAllowed;
    /**
     * Both task fields stay null until used: verifyTask is set on a Continue tap, and
     * accessTokenTask only when provision could not save a token expiry.
     */
    public VerifyOtpTask verifyTask;
    public RefreshTokenTask accessTokenTask;
    /**
     * Cleared after the first complete code is typed, so EnteredOTP is logged once per activity
     * instance.
     */
    public boolean firstOtpEntry = true;

    public final void showOtpInputScreen()
    {
        otpInputScreen.setVisibility(View.VISIBLE);
        dotsScreen.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asurionid_enter_otp);

        // The intent must carry this extra; getStringExtra returns null when it is absent, and the
        // equalsIgnoreCase call below would then throw.
        String sendotpType = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.SendOtpType");
        isMdn = sendotpType.equalsIgnoreCase("mdn");

        editEmailAllowed = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.EditEmail", true);

        headerView = (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_enter_otp_header);
        if (isMdn)
            headerView.setText(com.renratro.android.mediabackup.vault.R.string.enter_pass_code);

        if (!editEmailAllowed)
        {
            findViewById(com.renratro.android.mediabackup.vault.R.id.edit_userid_link).setVisibility(View.GONE);
        }

        LinearLayout emailInput = (LinearLayout) findViewById(com.renratro.android.mediabackup.vault.R.id.otp_input_space);
        topErrorZone = findViewById(com.renratro.android.mediabackup.vault.R.id.top_error_zone);
        topErrorZone.setVisibility(View.GONE);
        errorMessage = (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.error_message);
        findViewById(com.renratro.android.mediabackup.vault.R.id.error_close_button).setOnClickListener((view) -> topErrorZone.setVisibility(View.GONE));
        inputErrorText = (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.input_error_text);
        otpInputScreen = findViewById(com.renratro.android.mediabackup.vault.R.id.otp_input_screen);
        dotsScreen = findViewById(com.renratro.android.mediabackup.vault.R.id.renratro_dots_screen);
        dotsAnimation = (ImageView) findViewById(com.renratro.android.mediabackup.vault.R.id.renratro_dots_animation);

        continueButton = (Button) findViewById(com.renratro.android.mediabackup.vault.R.id.continue_button);

        if (isMdn)
            findViewById(com.renratro.android.mediabackup.vault.R.id.activity_enter_otp_sent_to).setVisibility(View.GONE);

        TextView emailText = (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_enter_otp_userid);
        // Shows the identifier the code was sent to: the stored Mdn setting on the phone path, and
        // the stored email otherwise.
        if (isMdn)
            emailText.setText(DeviceSetting.Mdn.getValue(this));
        else
            emailText.setText(DeviceSetting.EmailAddress.getValue(this));

        TextInputLayout inputLayout = (TextInputLayout) emailInput.findViewById(com.renratro.android.mediabackup.vault.R.id.input_layout);
        inputLayout.setHint(getString(com.renratro.android.mediabackup.vault.R.string.one_time_code));

        otpInput = (EditText) emailInput.findViewById(com.renratro.android.mediabackup.vault.R.id.input_item_edit);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Gaining focus hides both error displays. showError and showWrongCode clear focus first,
        // so the user's next tap on the field is a real focus gain that dismisses the message.
        otpInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
            {
                inputErrorText.setVisibility(View.GONE);
                topErrorZone.setVisibility(View.GONE);
            }
        });

        footNoteText = (TextView) emailInput.findViewById(com.renratro.android.mediabackup.vault.R.id.foot_note_text);
        footNoteText.setText(com.renratro.android.mediabackup.vault.R.string.your_code_will_expire);
        findViewById(com.renratro.android.mediabackup.vault.R.id.foot_note_error_sign).setVisibility(View.GONE);
        findViewById(com.renratro.android.mediabackup.vault.R.id.foot_note_link).setVisibility(View.GONE);
        findViewById(com.renratro.android.mediabackup.vault.R.id.foot_note_text).setVisibility(View.VISIBLE);

        AppUtils.addAfterTextChangedListener(otpInput, () -> {
            // Continue is enabled only at exactly six characters: "12345" leaves it disabled,
            // "123456" enables it and hides the keyboard, and a seventh character would disable it
            // again.
            continueButton.setEnabled(otpInput.getText().toString().length() == 6);

            if (continueButton.isEnabled())
            {
                AppResetter.hideKeyboard(RenratroIdEnterOtpActivity.this);
                if (firstOtpEntry)
                {
                    AnalyticsTracker2.trackAction(RenratroIdEnterOtpActivity.this, UIEventAction.EnteredOTP, isMdn ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail, null);
                    firstOtpEntry = false;
                }
            }
        });

        continueButton.setOnClickListener((view) -> {
            // Switches to the dots view before the task starts. onPostExecute brings the input
            // back on anything but "valid", and either provisioning callback brings it back.
            otpInputScreen.setVisibility(View.GONE);
            dotsScreen.setVisibility(View.VISIBLE);
            otpInput.requestFocus();
            AppResetter.hideKeyboard(this);

            // The code text is captured now and carried by the task, so later edits to the field
            // do not change what is sent.
            verifyTask = new VerifyOtpTask(this, otpInput.getText().toString());
            verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AnalyticsTracker2.trackClick(this, UIView.Continue, isMdn ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail);
        });

        // Sends the user back to the entry screen for the current channel (phone-number entry or
        // RenratroIdWelcomeActivity) and finishes this screen so it is not left beneath it.
        findViewById(com.renratro.android.mediabackup.vault.R.id.edit_userid_link).setOnClickListener((view) -> {
            if (isMdn)
            {
                startActivity(new Intent(RenratroIdEnterOtpActivity.this, RenratroIdEnterMdnActivity.class));
                AnalyticsTracker2.trackLinkClick(RenratroIdEnterOtpActivity.this, UIView.EditMDN, UIEventScreen.VerifyMDN);
            }
            else
            {
                startActivity(new Intent(RenratroIdEnterOtpActivity.this, RenratroIdWelcomeActivity.class));
                AnalyticsTracker2.trackLinkClick(RenratroIdEnterOtpActivity.this, UIView.EditEmail, UIEventScreen.VerifyEmail);
            }
            finish();
        });

        // Resend only logs the link click and finishes this activity; this screen makes no
        // request.
        findViewById(com.renratro.android.mediabackup.vault.R.id.resend_the_code).setOnClickListener((view) -> {
            AnalyticsTracker2.trackLinkClick(RenratroIdEnterOtpActivity.this, UIView.ResendOTP, isMdn ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail);
            finish();
        });

        AnalyticsTracker2.trackScreen(this, isMdn ? UIEventScreen.VerifyMDN : UIEventScreen.VerifyEmail);
    }

    @Override
    public void onDestroy()
    {
        TaskUtils.cancel(verifyTask);
        TaskUtils.cancel(accessTokenTask);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // requestCode is not checked; checkStoragePermission is the only place here that calls
        // requestPermissions, with code 0. An empty grantResults counts as denied, and in every
        // case the flow continues to navigateToCellular.
        boolean allowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        AnalyticsTracker2.trackClick(this, allowed ? UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled, UIEventScreen.PostProvisioningPermission);
        navigateToCellular();
    }

    public final void navigateToCellular()
    {
        // Moves on only when an Mdn is stored; otherwise the user stays on this screen. NEW_TASK
        // with CLEAR_TASK makes CellularScreenActivity the root of a fresh task, so Back cannot
        // return into this sign-in flow.
        if (DeviceSetting.Mdn.getValue(this) != null)
        {
            Intent intent = new Intent(RenratroIdEnterOtpActivity.this, CellularScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs on the UI thread from VerifyOtpTask.onPostExecute. A null response (an exception in the
     * task, or a null result from the client) and any unrecognised code show the generic banner.
     * "invalid" shows the inline wrong-code message, and "max-attempts" shows the limit banner.
     */
    public final void handleCallResponse(RenratroIdCallResponse response)
    {
        if (response == null)
        {
            logger.error("RenratroIdCallResponse returns null");
            showError(getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
        }
        else if ("valid".equals(response.code))
        {
            // Only the email path stores the tokens returned with the response. On the phone path
            // nothing is written, so provision receives whatever access token the setting already
            // held.
            if (!isMdn)
            {
                DeviceSetting.RenratroIdAccessToken.setValue(this, response.accessToken);
                DeviceSetting.RenratroIdRefreshToken.setValue(this, response.refreshToken);
            }

            provision(DeviceSetting.RenratroIdAccessToken.getValue(this));
        }
        else if ("invalid".equals(response.code))
        {
            showWrongCode(getString(com.renratro.android.mediabackup.vault.R.string.wrong_code_try_again));
        }
        else if ("max-attempts".equals(response.code))
        {
            showError(getString(com.renratro.android.mediabackup.vault.R.string.maximum_tries_reached));
        }
        else
        {
            showError(getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
        }
    }

    /**
     * The banner error is used for generic failures, the attempt limit and provisioning errors;
     * the inline text in showWrongCode is reserved for a wrong code.
     */
    public final void showError(String message)
    {
        otpInput.clearFocus();
        topErrorZone.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    public final void showWrongCode(String message)
    {
        otpInput.clearFocus();
        inputErrorText.setVisibility(View.VISIBLE);
        inputErrorText.setText(message);
        inputErrorText.setTextColor(getColor(R.color.white_color));
        inputErrorText.setBackgroundResource(R.color.v2_error_red);
    }

    /**
     * Non-static inner class: it reads the activity's logger, dotsAnimation and getPackageName,
     * and calls handleCallResponse and showOtpInputScreen directly. The activity argument is used
     * as the Context for settings, the client and Glide.
     */
    public class VerifyOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse>
    {
        public final String code;
        public final Activity activity;

        public VerifyOtpTask(Activity activity, String code)
        {
            this.activity = activity;
            this.code = code;
        }

        @Override
        public RenratroIdCallResponse doInBackground(Void... params)
        {
            RenratroIdVerifyOtpRequest request = new RenratroIdVerifyOtpRequest();
            // The request pairs the typed code with the TransactionId stored in settings. If the
            // call throws, the exception is logged and null is returned, which handleCallResponse
            // treats as a generic error.
            request.transactionId = DeviceSetting.TransactionId.getValue(activity);
            request.value = this.code;
            RenratroIdCallResponse callResponse = null;
            try
            {
                RenratroIdClient service = new RenratroIdClient(activity);
                callResponse = service.send(request, RenratroIdRequestType.VerifyOtp);
            }
            catch (Exception e)
            {
                logger.error("Provisioning Exception = " + e);
            }
            return callResponse;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the UI thread just before doInBackground and starts the dots animation in
            // the dots screen that the Continue click made visible.
            AppResetter.hideKeyboard(activity);

            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.renratro_connect_dots);
            Glide.with(activity).load(uri).into(dotsAnimation);
        }

        @Override
        public void onPostExecute(RenratroIdCallResponse response)
        {
            super.onPostExecute(response);

            handleCallResponse(response);

            // Return to the code input unless the code was accepted
            if (response == null || !"valid".equalsIgnoreCase(response.code))
            {
                showOtpInputScreen();
            }
        }
    }

    public final void checkStoragePermission()
    {
        // When storage permission is already held, the flow goes straight on. Otherwise the input
        // screen is covered with a white foreground and WRITE_EXTERNAL_STORAGE is requested with
        // code 0; the answer arrives in onRequestPermissionsResult.
        boolean permissionsGranted = PermissionChecker.hasStoragePermission(this);
        if (permissionsGranted)
        {
            navigateToCellular();
        }
        else
        {
            findViewById(com.renratro.android.mediabackup.vault.R.id.otp_input_screen).setForeground(new ColorDrawable(ContextCompat.getColor(this, R.color.white_color)));
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            AnalyticsTracker2.logViewShown(this, UIView.OSMediaPermissionsPopup, UIEventScreen.PostProvisioningPermission, null);
        }
    }

    // Re-checks every second until an access token has been stored
    public final boolean waitForAccessToken()
    {
        // Only the result of this first call reaches provision. The delayed re-checks only wait:
        // the refresh task started by provision provisions once it has stored a new token.
        if (DeviceSetting.RenratroIdAccessToken.getValue(this) != null)
        {
            return true;
        }
        else
        {
            // A no-argument Handler binds to the calling thread's Looper, and provision runs from
            // onPostExecute, so the re-checks are posted to the main thread. For example, while
            // the token is null this returns false and re-checks after 1000 ms, then every second;
            // once a token appears, the next check returns true and posting stops.
            new Handler().postDelayed(this::waitForAccessToken, 1000L);
            return false;
        }
    }

    public final void provision(String accessToken)
    {
        // If the expiry cannot be saved for this token, the token is cleared. A refresh then
        // starts using the RefreshToken setting, not the RenratroIdRefreshToken stored above.
        if (!TokenExpiry.saveTokenExpiration(this, accessToken))
        {
            DeviceSetting.RenratroIdAccessToken.setValue(this, null);
            String refreshToken = DeviceSetting.RefreshToken.getValue(this);
            accessTokenTask = new RefreshTokenTask(RenratroIdEnterOtpActivity.this, refreshToken, true);
            accessTokenTask.execute();
        }

        // If the expiry was saved, the token is still in settings, the check passes at once and
        // provisioning starts here. If not, the token was just cleared, so this returns false and
        // nothing is provisioned in this call.
        if (waitForAccessToken())
        {
            String token = DeviceSetting.RenratroIdAccessToken.getValue(this);
            ProvisionHelper.provisionRenratro(this, token, ProvisionRequestType.Provision, this);
        }
    }

    @Override
    public void onProvisionError(ProvisionResponse response)
    {
        // response may be null, and its status is then logged as null.
        logger.debug("onFailure " + (response != null ? response.status : null), new Object[0]);
        showOtpInputScreen();
        showError(getString(com.renratro.android.mediabackup.vault.R.string.provision_persona_renratro_id_generic_error));
    }

    @Override
    public void onProvisionSuccess()
    {
        logger.debug("onSuccess ", new Object[0]);
        showOtpInputScreen();

        // TextUtils.isEmpty treats both null and "" as missing, so either one sends the user to
        // phone-number entry while this activity stays open. A stored number goes on to the
        // storage permission check.
        if (TextUtils.isEmpty(DeviceSetting.Mdn.getValue(this)))
        {
            startActivity(new Intent(RenratroIdEnterOtpActivity.this, RenratroIdEnterMdnActivity.class));
        }
        else
        {
            checkStoragePermission();
        }
    }
}
