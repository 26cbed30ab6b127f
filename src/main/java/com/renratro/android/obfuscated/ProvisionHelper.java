/*
 * Runs account provisioning for three sign-in routes: an access-token route, a social-token route,
 * and an email/phone/password route. Each route builds request arguments, records a provision type
 * (the social route only for its Fb type) and starts a task on the shared thread pool. Each task's
 * onPostExecute treats a null result, a missing status or an error status as failure. On success
 * it stores the response's email, phone number and plan, then, where the route calls for it, runs
 * the post-login work. That work needs setup to be completed, and it clears the stored password,
 * seeds sync and UI flags, sends analytics, and may replace the current screen. Failures go to a
 * listener or to a shared error popup that also reports to analytics.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.ResetPasswordActivity;
import com.renratro.android.mediabackup.vault.activity.UserOtpVerifyActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.service.RenratroIdRefreshTokenService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members. Each provisioning method returns its task already started, so the
 * caller can keep a handle to it.
 */
public class ProvisionHelper
{
    public static Logger log = LoggerFactory.getLogger(ProvisionHelper.class);

    /**
     * Each field is written only when non-empty, because TextUtils.isEmpty is true for null and
     * for "". A response without an mdn therefore keeps the previously stored number instead of
     * clearing it.
     */
    public static void saveResponseToSettings(ProvisionResponse response, Activity activity)
    {
        if (!TextUtils.isEmpty(response.emailId))
        {
            DeviceSetting.EmailAddress.setValue(activity, response.emailId);
        }

        if (!TextUtils.isEmpty(response.mdn))
        {
            DeviceSetting.Mdn.setValue(activity, response.mdn);
        }

        if (!TextUtils.isEmpty(response.subscriptionType))
        {
            DeviceSetting.PlanName.setValue(activity, response.subscriptionType);
        }
    }

    /**
     * Called from the success paths of the provisioning tasks. It only forwards, so all post-login
     * behavior lives in handleSuccessfulLogin.
     */
    public static void completeLogin(Activity activity)
    {
        handleSuccessfulLogin(activity);
    }

    /**
     * Does nothing until setup is completed. After that it changes settings, sends analytics and,
     * unless the id feature is on, replaces the task with the cellular screen and finishes the
     * caller.
     */
    @SuppressLint("NewApi")
    public static void handleSuccessfulLogin(Activity activity)
    {
        // The setting is cast straight to Boolean, so it must hold a Boolean; a null value would
        // throw while unboxing.
        if (!((Boolean) DeviceSetting.SetupCompleted.getValue(activity)))
        {
            return;
        }

        // Clearing the password means a later provisionByEmail call sends an empty password unless
        // a new one has been stored.
        SecuredDeviceSetting.Password.setValue(activity, null);
        boolean isNewAccount = AppUtils.isNewUser(activity);
        // A new account gets records-fetched true and first-backup-message-shown false; an
        // existing account gets the reverse, false and true.
        FileSyncSetting.AccountFileRecordsFetched.setValue(activity, isNewAccount);
        UISetting.FirstBackupDoneMessageShown.setValue(activity, !isNewAccount);
        // Only existing accounts start post-setup work here; new accounts get the face tagging
        // privacy state instead.
        if (!isNewAccount)
        {
            AppUtils.startPostSetupWork();
        }
        else
        {
            UISetting.FaceTaggingPrivacyState.setValue(activity, 1);
        }

        // set any network connection if feature is true
        if (FeatureFlags2.isEnabled(activity,
                com.renratro.android.mediabackup.vault.cricket.R.bool.feature_backup_wifi_or_cellular))
        {
            log.debug("Feature- Backup over Any N/W is true");
            SyncDeviceSetting.BackupConnectionType.setValue(activity, SyncConnectionType.Any);
        }

        // log the account id into crashlytics
        FirebaseCrashlytics.getInstance().setUserId((String) DeviceSetting.AccountId.getValue(activity));

        MixpanelManager.updatePeopleProfile(activity);
        // The two entries are put first and the shared properties are merged afterwards. A shared
        // property with the key accountType or mdnVerified would therefore overwrite the value set
        // here.
        HashMap parameters = new HashMap<>(6);
        // This is whatever type the calling route stored before starting its task, for example
        // "Renratro" or "Email".
        parameters.put("accountType", DeviceSetting.ProvisionType.getValue(activity));
        parameters.put("mdnVerified", "true");

        parameters.putAll(MixpanelManager.sharedProperties);

        AnalyticsTracker.logEvent(activity, AnalyticEvent.SuccessLogin, parameters);

        // With the id feature on, the refresh is scheduled and the method ends without leaving the
        // current screen. With it off, no refresh is scheduled and the branch below runs.
        if(FeatureFlags2.isEnabled(activity, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_renratro_id))
        {
        	RenratroIdRefreshTokenService.schedulePeriodicRefresh(activity, 604800000L);
        }

        // cellular prompt screen only when the account id feature is off
        final boolean featureRenratroId = FeatureFlags2.isEnabled(activity,
                com.renratro.android.mediabackup.vault.cricket.R.bool.feature_renratro_id);
        if (!featureRenratroId)
        {
            Intent intent = new Intent(activity, CellularScreenActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity already in the task, so
            // Back cannot return to the login screens. The explicit finish also ends the caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Forwards unchanged to saveResponseToSettings; the task callbacks use this name.
     */
    public static void storeProvisionResponse(ProvisionResponse response, Activity activity) {
        saveResponseToSettings(response, activity);
    }

    /**
     * Fills the config with the token and the stored phone number and stores "Renratro" as the
     * provision type before the task runs. The success analytics in handleSuccessfulLogin read
     * that type.
     */
    public static ProvisionTask provisionRenratro(Activity context, String accessToken, ProvisionRequestType provisionType, ProvisionListener listener) {
        ProvisionTask.ProvisionConfig builder = new ProvisionTask.ProvisionConfig();
        builder.token = accessToken;
        String mdn = (String) DeviceSetting.Mdn.getValue(context);
        // A missing stored number is sent as an empty string, never as null.
        if (mdn == null) {
            mdn = "";
        }
        builder.mdn = mdn;
        // Written before the request completes, so a failed attempt still leaves this type stored.
        DeviceSetting.ProvisionType.setValue(context, "Renratro");
        ProvisionTask provisionTask = new ProvisionTask(context, builder, provisionType) {
            @Override
            public void onPreExecute() {
                AppResetter.hideKeyboard(context);
            }

            @Override
            public void onPostExecute(final ProvisionResponse result) {
                try {
                    // super runs before the result is checked, on both success and failure.
                    super.onPostExecute(result);
                    // No result, a result without a status, or an error status all take this path.
                    // The listener gets the raw result, which may be null, and nothing is stored.
                    if (result == null || result.status == null || result.status.isError()) {
                        if (listener != null) {
                            listener.onProvisionError(result);
                        }
                        return;
                    }
                    // On success the profile fields are stored, then the post-login work runs (it
                    // may finish the activity), then the listener is told.
                    storeProvisionResponse(result, context);
                    completeLogin(context);
                    if (listener != null) {
                        listener.onProvisionSuccess();
                    }
                } finally {
                    // Being in finally, the queued analytics are dispatched on every path: after
                    // the early error return and also when something above throws.
                    AnalyticsTracker.dispatchEvents(context);
                }
            }
        };
        provisionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return provisionTask;
    }

    /**
     * Only for ProvisionFb are the user name, email, derived password and social login type filled
     * in and the type stored. Any other request type sends only the token.
     */
    public static DeviceProvisionTask provisionFacebook(Activity context, String accessToken, ProvisionRequestType provisionType, ProvisionListener listener) {
        DeviceProvisionTask.ProvisionArgs builder = new DeviceProvisionTask.ProvisionArgs();
        builder.socialToken = accessToken;
        if (provisionType == ProvisionRequestType.ProvisionFb) {
            String emailAddress = (String) DeviceSetting.EmailAddress.getValue(context);
            builder.userName = emailAddress;
            builder.emailId = emailAddress;
            // The password is the first 15 characters of the encoded stored email. substring
            // throws if the encoded text is shorter than 15 characters.
            String emailUC = EmailEncoder.encode(emailAddress);
            builder.password = emailUC.substring(0, 15);
            builder.socialLoginType = "Facebook";
            DeviceSetting.ProvisionType.setValue(context, "Facebook");
        }
        DeviceProvisionTask provisionTask = new DeviceProvisionTask(context, builder, provisionType) {
            @Override
            public void onPreExecute() {
                AppResetter.hideKeyboard(context);
            }

            @Override
            public void onPostExecute(final ProvisionResponse result) {
                try {
                    super.onPostExecute(result);
                    if (result == null || result.status == null || result.status.isError()) {
                        if (listener != null) {
                            listener.onProvisionError(result);
                        }
                        return;
                    }
                    // track the login success
                    if (provisionType == ProvisionRequestType.ProvisionFb) {
                        // This event carries only AccountType and is logged before completeLogin.
                        // completeLogin logs its own SuccessLogin when setup is completed, so one
                        // Facebook login can log two such events.
                        Map<String, String> map = new HashMap<String, String>(1);
                        map.put("AccountType", "Facebook");
                        AnalyticsTracker.logEvent(context, AnalyticEvent.SuccessLogin, map);
                    }

                    storeProvisionResponse(result, context);
                    completeLogin(context);
                    if (listener != null) {
                        listener.onProvisionSuccess();
                    }
                } finally {
                    AnalyticsTracker.dispatchEvents(context);
                }
            }
        };
        provisionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return provisionTask;
    }

    /**
     * Provisions with the stored email, phone number and password, optionally
     * sending or validating an OTP code.
     */
    public static DeviceProvisionTask provisionByEmail(Activity context, UIEventScreen screen,
                                        final ProvisionRequest.SendMethod otpSendOption, String otp,
                                        ProvisionRequestType provisionType, ProvisionListener listener)
    {
        // Password, phone number and email come from stored settings. The otp, the send method and
        // the type are the only per-call inputs.
        DeviceProvisionTask.ProvisionArgs pb = new DeviceProvisionTask.ProvisionArgs();
        String pwd = (String) SecuredDeviceSetting.Password.getValue(context);
        String phoneNumber = (String) DeviceSetting.Mdn.getValue(context);
        String email = (String) DeviceSetting.EmailAddress.getValue(context);

        // With a null otp no code is set, and trackEvent then logs nothing for this task.
        if (otp != null)
        {
            pb.otp = otp;
        }

        email = (email == null ? "" : email);
        // Null values become empty strings. For example, right after a successful login has
        // cleared the password, the request carries "".
        pb.phoneNumber = phoneNumber = (phoneNumber == null ? "" : phoneNumber);
        pb.password = (pwd == null ? "" : pwd);
        pb.sendMethod = otpSendOption;
        pb.emailId = email;

        // An empty preferences object is attached; nothing here sets its fields.
        ProvisionRequest.AdditionalPreferences preferences = new ProvisionRequest.AdditionalPreferences();
        pb.additionalPreferences = preferences;

        // Stored before the task starts, so handleSuccessfulLogin reports "Email" as the account
        // type.
        DeviceSetting.ProvisionType.setValue(context, "Email");
        DeviceProvisionTask provisionTask = new DeviceProvisionTask(context, pb, provisionType)
        {
            // Created in onPreExecute and dismissed in onCancelled or onPostExecute. Both places
            // check for null and for visibility before dismissing.
            public ProgressDialog progressDialog;

            /**
             * Tracks an analytics event for a request that carries an otp; the code itself is not
             * sent.
             */
            public final void trackEvent(AnalyticEvent event)
            {
                if (otp != null)
                {
                    final HashMap<String, String> parameters = new HashMap<String, String>(3);
                    AnalyticsTracker.logEvent(context, event, parameters);
                }
            }

            @Override
            public void onCancelled(final ProvisionResponse result)
            {
                // When an AsyncTask is cancelled it delivers onCancelled instead of onPostExecute,
                // so this is where the dialog closes in that case.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPreExecute()
            {
                AppResetter.hideKeyboard(context);

                // The validation event is logged at start only when an otp was given.
                trackEvent(AnalyticEvent.OTPCodeValidate);
                // An indeterminate dialog. It shows the resending text for OtpRequest and the
                // signing-in text for every other type.
                progressDialog = ProgressDialog.show(
                        context,
                        null,
                        context.getString(provisionType == ProvisionRequestType.OtpRequest ? R.string.otp_resending_code : R.string.signing_in),
                        true);
            }

            @Override
            public boolean isResetCodeRequested()
            {
                // A code request counts as a reset-code request only when it comes from the reset
                // password screen; any other type or screen gives false.
                return provisionType == ProvisionRequestType.OtpRequest
                        && screen == UIEventScreen.ResetPassword;
            }

            @Override
            public void onPostExecute(final ProvisionResponse result)
            {
                try
                {
                    // Dismissed before any new screen or popup is opened below.
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    super.onPostExecute(result);

                    // Only one success branch runs, tried in this order: password reset, sign-in
                    // missing email or phone, otp sent, and otherwise complete login. The profile
                    // fields are stored before any of them.
                    if (result != null && result.status != null && !result.status.isError())
                    {
                        storeProvisionResponse(result, context);
                        // Opens the reset screen, telling it to sign in with the phone number when
                        // the code went by SMS, then finishes the current activity without running
                        // completeLogin.
                        if (provisionType == ProvisionRequestType.PasswordReset)
                        {
                            Intent resetIntent = new Intent(context, ResetPasswordActivity.class);
                            resetIntent.putExtra(
                                    "com.renratro.android.mediabackup.vault.activity.extra.UseMdnOnSignIn",
                                    otpSendOption == ProvisionRequest.SendMethod.SMS);
                            context.startActivity(resetIntent);
                            context.finish();
                        }
                        else if (provisionType == ProvisionRequestType.SignIn
                                    && (TextUtils.isEmpty(result.emailId) || TextUtils
                                            .isEmpty(result.mdn)))
                        {
                            // A missing email is checked first: if both email and phone are empty,
                            // the null-email view is reported. Login is not completed on this
                            // branch.
                            UIView gaView = TextUtils.isEmpty(result.emailId) ? UIView.OTPBadResponseNullEmail
                                    : UIView.OTPBadResponseNullPhone;
                            showErrorPopup(
                                    context,
                                    gaView,
                                    screen,
                                    R.string.provision_generic_error_header,
                                    R.string.provision_generic_error_message,
                                    analyticsParams);
                        }
                        else if (result.otpSent != null
                                             && result.otpSent.equalsIgnoreCase("true"))
                        {
                            // log the otp request
                            final HashMap<String, String> otpParameters = new HashMap<String, String>();
                            // Every send method other than Email, including null, is logged as
                            // "Sms".
                            otpParameters.put("channel",
                                otpSendOption == ProvisionRequest.SendMethod.Email ? "Email" : "Sms");
                            AnalyticsTracker.logEvent(context, AnalyticEvent.OTPCodeRequested, otpParameters);

                            // If the caller is already the verify or reset screen, no new screen
                            // opens; from any other activity the verify screen replaces it.
                            if (!(context instanceof UserOtpVerifyActivity) && !(context instanceof ResetPasswordActivity))
                            {
                                context.startActivity(new Intent(context,
                                        UserOtpVerifyActivity.class));
                                context.finish();
                            }
                        }
                        else
                        {
                            // SuccessOTP is logged only with setup completed, outside the reset
                            // screen, and, through trackEvent, only when an otp was given.
                            if ((Boolean) DeviceSetting.SetupCompleted.getValue(context) &&
                                    !(context instanceof ResetPasswordActivity))
                            {
                                trackEvent(AnalyticEvent.SuccessOTP);
                            }

                            // Runs whether or not the event above was logged; completeLogin itself
                            // returns early when setup is not completed.
                            completeLogin(context);
                        }
                    }
                    else
                    {
                        // Passes the task's analyticsParams and the listener to the shared error
                        // handler, which picks either the callback or a popup.
                        reportProvisionError(context, screen, result,
                                analyticsParams, listener);

                        // Any "otp" key is dropped only after the report, so the report above
                        // still carries it.
                        analyticsParams.remove("otp");
                    }
                }
                finally
                {
                    // Dispatch runs even if starting an activity or showing the popup above
                    // throws.
                    AnalyticsTracker.dispatchEvents(context);
                }
            }
        };
        provisionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return provisionTask;
    }

    /**
     * Forwards unchanged to handleProvisionError.
     */
    public static void reportProvisionError(Context context, UIEventScreen screen,
                                            ProvisionResponse result,
                                            HashMap<String, String> analyticEventSource,
                                            ProvisionListener callback)
    {
        handleProvisionError(context, screen, result, analyticEventSource, callback);
    }

    /**
     * InvalidMDN always gets its own popup and ignores the callback. Six statuses go to the
     * callback when one is given, otherwise to the generic popup. Any other status, a null result
     * or a null status gets the generic popup.
     */
    public static void handleProvisionError(Context context, UIEventScreen screen,
                                               ProvisionResponse result,
                                               HashMap<String, String> analyticEventSource,
                                               ProvisionListener callback)
    {
        log.debug("[PROV] handling ProvisionErrors");
        if (result != null && result.status != null)
        {
            if (result.status == ProvisionResponse.Status.Type.InvalidMDN)
            {
                // A null view makes displayErrorPopup report the generic error view.
                displayErrorPopup(context, null, screen,
                        R.string.provision_invalid_error_header,
                        R.string.provision_invalid_mdn_error_message, analyticEventSource);
            }
            else if (result.status == ProvisionResponse.Status.Type.AccountAlreadyProvisioned
                    || result.status == ProvisionResponse.Status.Type.IncorrectPassword
                    || result.status == ProvisionResponse.Status.Type.UserDataNotFound
                    || result.status == ProvisionResponse.Status.Type.ValidationCodeNotFound
                    || result.status == ProvisionResponse.Status.Type.Blocked
                    || result.status == ProvisionResponse.Status.Type.ALREADY_PROVISIONED_SOCIAL)
            {
                if (callback != null)
                {
                    log.debug("[PROV] Running callback...");
                    callback.onProvisionError(result);
                }
                else
                {
                    displayErrorPopup(context, null, screen,
                        R.string.provision_generic_error_header,
                        R.string.provision_generic_error_message, analyticEventSource);
                }
            }
            else
            {
                displayErrorPopup(context, null, screen,
                        R.string.provision_generic_error_header,
                        R.string.provision_generic_error_message, analyticEventSource);
            }
        }
        else
        {
            displayErrorPopup(context, null, screen,
                    R.string.provision_generic_error_header,
                    R.string.provision_generic_error_message, analyticEventSource);
        }
    }

    /**
     * Forwards unchanged to displayErrorPopup, keeping the given view.
     */
    public static void showErrorPopup(Context context, UIView view,
                                       UIEventScreen screen, int titleId, int messageId,
                                       HashMap<String, String> analyticEventData)
    {
        displayErrorPopup(context, view, screen, titleId, messageId, analyticEventData);
    }

    /**
     * Builds an error dialog from string resources (error icon, title, message, OK button) and
     * shows it. It then reports the error with the view, or GenericError when the view is null.
     */
    public static void displayErrorPopup(Context context, @Nullable UIView view,
                                          UIEventScreen screen, int titleId, int messageId,
                                          HashMap<String, String> analyticEventSource)
    {
        MessageDialogData parameters = new MessageDialogData();
        parameters.iconResId = com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_popup_error;
        // titleId and messageId must be string resources for this context; getString throws when a
        // resource is not found.
        parameters.title = context.getString(titleId);
        parameters.message = context.getString(messageId);
        parameters.positiveButtonText = context.getString(R.string.popup_ok_text);

        MessageDialog popup = new MessageDialog(context, null, parameters);
        popup.show();

        // track the error with its source view, screen and extra data
        AnalyticsTracker2.trackError(context, view == null ? UIView.GenericError : view, screen, analyticEventSource);
    }
}
