/*
 * Runs the first onboarding screen, which shows a three-page pager that advances on its own, with
 * dots marking the current page, and two buttons that each set a sign-up or sign-in flag before
 * going through the storage permission request. After permission is handled, proceedToNextScreen
 * consumes the flags and opens a Cognito, email or Facebook route, depending on two feature checks
 * read in onCreate. The Facebook route shows a privacy dialog and registers a login callback. It
 * then stores the profile's email and token in device settings and starts a provision task, and a
 * failed task shows an error dialog. The handler field drives both the page rotation and the
 * setup-complete poll started in onStop, and onDestroy clears its queue and cancels any provision
 * task.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cognito.CognitoLogInActivity;
import com.renratro.android.mediabackup.vault.cognito.CognitoSignUpActivity;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton;
import com.renratro.android.obfuscated.AnalyticsTracker;
import com.renratro.android.obfuscated.SourceWithKeys;
import com.renratro.android.obfuscated.MessageDialog;
import com.renratro.android.obfuscated.MessageDialogData;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.DataSource;
import com.renratro.android.obfuscated.DeviceProvisionTask;
import com.renratro.android.obfuscated.PrivacyPolicyDialog;
import com.renratro.android.obfuscated.ProvisionListener;
import com.renratro.android.obfuscated.PermissionChecker;
import com.renratro.android.obfuscated.LoginCallbackManager;
import com.renratro.android.obfuscated.ProvisionHelper;
import com.renratro.android.obfuscated.RequestCallback2;
import com.renratro.android.obfuscated.ProfileRequest;
import com.renratro.android.obfuscated.WelcomePagerAdapter;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity implements ProvisionListener {
    public final Logger logger = LoggerFactory.getLogger(WelcomeActivity.class);
    /**
     * Created only in loginWithFacebook; onActivityResult forwards results to it so the Facebook
     * login callback receives them.
     */
    public LoginCallbackManager callbackManager;
    public Handler handler;

    public ViewPager2 pager;
    /**
     * Holds the page index, set from the pager on every page change; autoAdvancePage moves it one
     * ahead so it names the next page to show, and the modulo keeps it in 0..DOT_COUNT-1.
     */
    public int pageIndex;

    /**
     * Must match the length of dotIds and of each of the three arrays given to the pager adapter,
     * since updateDots indexes dotIds from 0 to DOT_COUNT-1.
     */
    private static final int DOT_COUNT = 3;
    public int[] dotIds;

    /**
     * Set by a button click and cleared by proceedToNextScreen when acted on; these two flags
     * carry the user's choice across the asynchronous permission prompt.
     */
    public boolean signUpRequested;
    public boolean signInRequested;

    /**
     * Handle of the running Facebook provision task; onStop and onDestroy both cancel it.
     */
    public DeviceProvisionTask provisionDisposable;

    public boolean facebookEnabled;
    public LoginButton facebookLoginButton;

    /**
     * When true, proceedToNextScreen ignores facebookEnabled and opens only the Cognito screens.
     */
    public boolean cognitoProvisioning;

    // Initializes the screen enum together with this class
    static {
        UIEventScreen screen = UIEventScreen.RenratroAccountError;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_welcome);

        cognitoProvisioning = FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_cognito_provisioning);

        handler = new Handler();

        facebookEnabled = AppUtils.isFacebookLoginEnabled(this);
        facebookLoginButton = findViewById(R.id.facebook_login_button);
        // Asks Facebook for email and public profile access; loadFacebookProfile later reads the
        // "email" field of the profile.
        facebookLoginButton.setPermissions("email", "public_profile");
        // setupButtons reads facebookEnabled, so it has to run after that flag is set above.
        setupButtons();

        handler = new Handler();
        dotIds = new int[]{R.id.welcome_dot_0, R.id.welcome_dot_1, R.id.welcome_dot_2};

        AnalyticsTracker2.trackScreen(this, UIEventScreen.Welcome);

        int[] messageIds = new int[]{R.string.welcome_msg_1, R.string.welcome_msg_2, R.string.welcome_msg_3};
        pager = (ViewPager2) findViewById(R.id.welcome_mom_pager_view);
        // One message, text color and picture per page index, in the same order; the third page
        // uses black text on its picture.
        pager.setAdapter(new WelcomePagerAdapter(this, messageIds,
                new int[]{android.R.color.white, android.R.color.white, android.R.color.black},
                new int[]{com.renratro.android.mediabackup.vault.cricket.R.drawable.welcome_pic_1,
                        com.renratro.android.mediabackup.vault.cricket.R.drawable.welcome_pic_2,
                        com.renratro.android.mediabackup.vault.cricket.R.drawable.welcome_pic_3}));
        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reads the index back from the pager, so both swipes and automatic moves update
                // pageIndex and the dots.
                pageIndex = pager.getCurrentItem();
                updateDots();
            }
        };
        pager.registerOnPageChangeCallback(pageChangeCallback);

        // Starts an endless three-second rotation on handler; onDestroy removes its callbacks.
        autoAdvancePage();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending post, which stops both the page rotation and the
        // setup poll from running against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        TaskUtils.cancel(provisionDisposable);
        super.onDestroy();
    }

    public final void setupButtons() {
        CustomFontButton upperButton = findViewById(R.id.welcome_button_upper);
        CustomFontButton lowerButton = findViewById(R.id.welcome_button_lower);
        // With Facebook on, the buttons show Facebook (upper) and email (lower) images instead of
        // text; either way they set the same two flags, and proceedToNextScreen decides what each
        // opens.
        if (facebookEnabled) {
            upperButton.setBackgroundResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_continue_with_fb);
            lowerButton.setBackgroundResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_continue_with_email);
        } else {
            upperButton.setText(R.string.sign_up);
            lowerButton.setText(R.string.welcome_signin_prompt);
        }
        upperButton.setOnClickListener(v -> {
            signUpRequested = true;
            requestStoragePermission();
        });
        lowerButton.setOnClickListener(v -> {
            signInRequested = true;
            requestStoragePermission();
        });
    }

    public final void updateDots() {
        for (int i = 0; i < DOT_COUNT; i++) {
            // Example: with pageIndex 1, dot 1 gets the active circle and dots 0 and 2 the
            // inactive one.
            findViewById(dotIds[i]).setBackground(getDrawable(pageIndex == i
                    ? com.renratro.android.mediabackup.vault.cricket.R.drawable.circle_active
                    : com.renratro.android.mediabackup.vault.cricket.R.drawable.circle_inactive));
        }
    }

    public final void requestStoragePermission() {
        if (PermissionChecker.hasStoragePermission(this)) {
            proceedToNextScreen();
        }
        // The result comes back in onRequestPermissionsResult, which moves on whether the
        // permission was granted or denied.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        AnalyticsTracker2.logViewShown((Context) this, UIView.OSMediaPermissionsPopup, UIEventScreen.Welcome, (HashMap) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as disabled.
        UIView uiView = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                UIView.MediaPermissionAllowed : UIView.MediaPermissionDisabled;
        AnalyticsTracker2.trackClick(this, uiView, UIEventScreen.Welcome);
        proceedToNextScreen();
    }

    public final void requestFacebookProvision() {
        // Uses the token loadFacebookProfile stored just before; if storing it threw, whatever
        // value the setting already held is sent.
        String fbToken = DeviceSetting.FacebookAccessToken.getValue(this);
        // This activity is passed as the ProvisionListener, so a failure comes back to
        // onProvisionError.
        provisionDisposable = ProvisionHelper.provisionFacebook(this, fbToken, ProvisionRequestType.ProvisionFb, this);
    }

    /**
     * Each request flag is cleared when consumed, so a repeated call does not open a screen twice.
     * With Cognito on, a Cognito screen opens for a set flag and both flags are cleared, so no
     * later branch opens a second screen.
     */
    public final void proceedToNextScreen() {
        if (cognitoProvisioning) {
            if (signUpRequested || signInRequested) {
                // Sign-up wins when both flags are set.
                startActivity(new Intent(this, signUpRequested ? CognitoSignUpActivity.class : CognitoLogInActivity.class));
            }
            signUpRequested = false;
            signInRequested = false;
            return;
        }

        // Here sign-up means Facebook login and sign-in means email login; each flag is cleared as
        // it is used, so the plain branches below do nothing more for it.
        if (facebookEnabled) {
            if (signUpRequested) {
                signUpRequested = false;
                AnalyticsTracker2.trackClick(this, UIView.Facebook, UIEventScreen.Welcome);
                // The spinner, the callback registration and the click on the Facebook button
                // happen only once the dialog's activate listener fires.
                showPrivacyPolicyDialog((v) -> {
                    findViewById(R.id.facebook_login_spinner).setVisibility(View.VISIBLE);
                    // The callback has to be registered before performClick starts the login, so
                    // the result reaches onSuccess, onCancel or onError.
                    loginWithFacebook(this);
                    facebookLoginButton.performClick();
                });
            }
            if (signInRequested) {
                signInRequested = false;
                AnalyticsTracker2.trackClick(this, UIView.Email, UIEventScreen.Welcome);
                startActivity(new Intent(this, UserSignInActivity.class));
            }
        }

        // Reached without Facebook, and also with it, though by then both flags have been cleared
        // above.
        if (signUpRequested) {
            signUpRequested = false;
            AnalyticsTracker2.trackClick(this, UIView.SignUp, UIEventScreen.Welcome);
            startActivity(new Intent(this, UserSignUpActivity.class));
        }
        if (signInRequested) {
            signInRequested = false;
            AnalyticsTracker2.trackClick(this, UIView.SignIn, UIEventScreen.Welcome);
            startActivity(new Intent(this, UserSignInActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the Facebook login result to the manager that loginWithFacebook registered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        TaskUtils.cancel(provisionDisposable);
        // Hides the spinner shown when Facebook login began.
        findViewById(R.id.facebook_login_spinner).setVisibility(View.GONE);
        // Starts the poll that finishes this activity once a later screen has marked setup
        // completed.
        finishWhenSetupCompleted();
        super.onStop();
    }

    /**
     * Polls once a second on handler until SetupCompleted is true, with no upper limit on
     * attempts; onDestroy removes it.
     */
    public final void finishWhenSetupCompleted() {
        boolean isSetupCompleted = DeviceSetting.SetupCompleted.getValue(this);
        if (isSetupCompleted) {
            finish();
        } else {
            handler.postDelayed(this::finishWhenSetupCompleted, 1000);
        }
    }

    public final void autoAdvancePage() {
        // Shows the page in pageIndex, then stores the following one: from 2 it shows page 2 and
        // sets pageIndex to (2+1)%3 = 0, so the next tick wraps to the first page.
        pager.setCurrentItem(pageIndex, true);
        pageIndex = (pageIndex + 1) % DOT_COUNT;
        // Reposts itself every three seconds with no end; only onDestroy removes it.
        handler.postDelayed(this::autoAdvancePage, 3000);
    }

    public final void showPrivacyPolicyDialog(View.OnClickListener onClickListener) {
        PrivacyPolicyDialog curDialog = (PrivacyPolicyDialog) getSupportFragmentManager().findFragmentByTag("privacy-policy-update");
        // Each call builds a new dialog under the tag "privacy-policy-update"; the listener passed
        // in runs when the dialog is activated.
        PrivacyPolicyDialog newDialog = new PrivacyPolicyDialog();
        newDialog.setScreen(UIEventScreen.Gallery);
        newDialog.setType(PrivacyPolicyDialog.TYPE_UPDATE);
        newDialog.setOnActivateListener(onClickListener);
        newDialog.show(getSupportFragmentManager(), "privacy-policy-update");
    }

    public final void loginWithFacebook(@NonNull final Context context) {
        LoginButton loginButton = findViewById(R.id.facebook_login_button);
        // Each call creates a new manager that replaces the earlier one, so only the latest
        // registration gets results.
        callbackManager = LoginCallbackManager.Factory.create();
        callbackManager.registerCallback(loginButton, new RequestCallback2<SourceWithKeys>() {
            @Override
            public void onSuccess(SourceWithKeys sourceWithKeys) {
                // All three outcomes log an event with AccountType "Facebook"; only the event type
                // differs.
                Map<String, String> parameters = new HashMap<>(1);
                parameters.put("AccountType", "Facebook");
                AnalyticsTracker.logEvent(context, AnalyticEvent.SocialAccountSuccess, parameters);
                loadFacebookProfile(sourceWithKeys.getSource());
            }

            @Override
            public void onCancel() {
                logger.debug("[FB] Facebook login canceled", new Object[0]);
                Map<String, String> parameters = new HashMap<>(1);
                parameters.put("AccountType", "Facebook");
                AnalyticsTracker.logEvent(context, AnalyticEvent.SocialAccountCancel, parameters);
            }

            @Override
            public void onError(FacebookException exception) {
                logger.debug("[FB] Facebook login error: " + exception, new Object[0]);
                Map<String, String> parameters = new HashMap<>(1);
                parameters.put("AccountType", "Facebook");
                AnalyticsTracker.logEvent(context, AnalyticEvent.SocialAccountFail, parameters);
            }
        });
    }

    public final void loadFacebookProfile(DataSource accessToken) {
        // The callback runs once the profile request completes, after executeAsync below.
        ProfileRequest request = ProfileRequest.create(accessToken, (object, response) -> {
            try {
                // If the profile has no email, getString throws, the catch logs it and nothing is
                // stored, yet provisioning still runs after the try.
                String email = object.getString("email");
                DeviceSetting.EmailAddress.setValue(WelcomeActivity.this, email);
                DeviceSetting.User.setValue(WelcomeActivity.this, email);

                String token = accessToken.getToken();
                DeviceSetting.FacebookAccessToken.setValue(WelcomeActivity.this, token);
            } catch (Exception e) {
                logger.error("[FB] loadUserProfile exception: " + e);
            }
            requestFacebookProvision();
        });
        Bundle param = new Bundle();
        // Fields requested for the profile; the callback above reads only email from the result.
        param.putString("fields", "first_name, last_name, email, id, birthday, gender, photos");
        request.setParameters(param);
        request.executeAsync();
    }

    @Override
    public void onProvisionError(ProvisionResponse provisionResponse) {
        // Errors from the provision task started in requestFacebookProvision arrive here.
        showProvisionError(provisionResponse);
    }

    @Override
    public void onProvisionSuccess() {

    }

    /**
     * The dialog text is the same for every response, and its display is logged as a GenericError
     * view on the Welcome screen.
     */
    public final void showProvisionError(ProvisionResponse provisionResponse) {
        MessageDialogData dialogData = new MessageDialogData();
        dialogData.iconResId = com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_popup_error;
        dialogData.title = getString(R.string.something_went_wrong);
        dialogData.message = getString(R.string.provision_fb_login_error_message);
        dialogData.positiveButtonText = (getString(R.string.popup_ok_text));
        (new MessageDialog(this, null, dialogData)).show();

        AnalyticsTracker2.logViewShown((Context) this, UIView.GenericError, UIEventScreen.Welcome, (HashMap) null);
    }
}
