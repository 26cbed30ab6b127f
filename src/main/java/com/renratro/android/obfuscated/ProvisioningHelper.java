/*
 * Ends account sign-up or sign-in by copying account values into device settings and routing to
 * the next screen, and turns failures into error codes, dialogs and analytics. finishProvisioning
 * runs storeAccountSettings before anything else, so later steps see the new settings;
 * finishSignIn calls it for a returning user, then refreshes cloud storage settings on a
 * background thread before deciding on the plan introduction. toProvisioningError feeds
 * showProvisioningError, which looks up the dialog's strings by code in getErrorResources.
 * shouldShowProgramEducation and isUnlimitedAccount both return false unless the account is
 * carrier provisioned.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.provisioning.UnifiedAccountContract;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.lib.provisioning.UnifiedRestClient;
import com.renratro.android.mediabackup.vault.activity.CellularScreenActivity;
import com.renratro.android.mediabackup.vault.activity.ProgramEducationActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.HashMap;

public class ProvisioningHelper
{
    /**
     * object is cast to an authenticate response in storeAccountSettings, so any other type fails
     * there before any routing happens.
     */
    public static void finishProvisioning(@NonNull Context context, @NonNull Object object, boolean isNewUser,
                                          String emailAddress, String mdn)
    {
        storeAccountSettings(context, object);

        // The stored password is cleared once the account values are saved.
        SecuredDeviceSetting.Password.setValue(context, null);

        DeviceSetting.NewUser.setValue(context, isNewUser ? "New" : "Return");
        if (isNewUser)
        {
            // Only new users get privacy state 1; a returning user keeps whatever value is stored.
            UISetting.FaceTaggingPrivacyState.setValue(context, 1);
        }

        if (emailAddress != null)
        {
            // A given address replaces both settings; without one, User copies whatever
            // EmailAddress already holds.
            DeviceSetting.EmailAddress.setValue(context, emailAddress);
            DeviceSetting.User.setValue(context, emailAddress);
        }
        else
        {
            // Fall back to the stored email address
            DeviceSetting.User.setValue(context, DeviceSetting.EmailAddress.getValue(context));
        }

        if (mdn != null)
        {
            // A null mdn leaves any stored one in place.
            DeviceSetting.Mdn.setValue(context, mdn);
        }

        AnalyticsTracker.logProvisioned(context);

        MixpanelManager.updatePeopleProfile(context);

        // Ensure backup is on wifi or cellular
        if (FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_backup_wifi_or_cellular))
        {
            SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Any);
        }

        // Carrier-provisioned accounts go to the main sync activity with the call-filter extra
        // set; others see the cellular screen. No new-task flag is added, so context must be able
        // to start activities directly, as the Activity passed by finishSignIn can.
        if (AppUtils.isCarrierProvisioned(context))
        {
            Class activityClass = ActivityLocator.getInstance().findClass(R.id.sync_main_activity);
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", true);
            context.startActivity(intent);
        }
        else
        {
            context.startActivity(new Intent(context, CellularScreenActivity.class));
        }

        if (!isNewUser)
        {
            // Post-setup work starts only for returning users, after the next screen has been
            // launched.
            AppUtils.startPostSetupWork();
        }
    }

    public static void storeAccountSettings(Context context, Object result)
    {
        // Several device settings share one source: AccountId and CustomerId both take the
        // customer id, AssetId and DeviceId the asset id, and UniversalId and ExternalReferenceId
        // the reporting id.
        DeviceSetting.AnchorId.setValue(context, UnifiedAccountSetting.AccountId.getValue());
        DeviceSetting.ApplicationId.setValue(context, UnifiedAccountSetting.ApplicationId.getValue());
        DeviceSetting.AccountId.setValue(context, UnifiedAccountSetting.CustomerId.getValue());
        DeviceSetting.CustomerId.setValue(context, UnifiedAccountSetting.CustomerId.getValue());
        DeviceSetting.AssetId.setValue(context, UnifiedAccountSetting.AssetId.getValue());
        DeviceSetting.DeviceId.setValue(context, UnifiedAccountSetting.AssetId.getValue());
        DeviceSetting.UniversalId.setValue(context, UnifiedAccountSetting.ReportingId.getValue());
        DeviceSetting.ExternalReferenceId.setValue(context, UnifiedAccountSetting.ReportingId.getValue());
        DeviceSetting.IdToken.setValue(context, UnifiedAccountSetting.IdToken.getValue());
        // The id token's expiry is computed locally as now plus 3,600,000 ms, one hour, while the
        // refresh token's expiry is copied as given.
        DeviceSetting.IdTokenExpiration.setValue(context, System.currentTimeMillis() + 3600 * 1000);
        DeviceSetting.RefreshToken.setValue(context, UnifiedAccountSetting.RefreshToken.getValue());
        DeviceSetting.RefreshTokenExpiration.setValue(context, UnifiedAccountSetting.RefreshTokenExpiration.getValue());

        // result must be an authenticate response whose account and customer are present, or the
        // cast or field reads throw.
        UnifiedAccountRestClient.AuthenticateResponse response = (UnifiedAccountRestClient.AuthenticateResponse) result;
        DeviceSetting.NewAccount.setValue(context, response.account.newAccount);
        DeviceSetting.NewCustomer.setValue(context, response.account.customer.newCustomer);
        DeviceSetting.SetupCompleted.setValue(context, true);
        DeviceSetting.UserAuthenticated.setValue(context, true);

        UnifiedAccountContract contract = (UnifiedAccountContract) UnifiedAccountSetting.Contract.getValue();
        // The plan name is the type of the stored contract, which must be a UnifiedAccountContract
        // for the cast to hold.
        DeviceSetting.PlanName.setValue(context, contract.type);
    }

    /**
     * Returns the first server error from an authenticate or one-time-password response body
     * carried by an HTTP status exception, when its errors array is set. Anything else yields a
     * local error: code -2 with "SOMETHING_WRONG" when connected, -1 with "NO_NETWORK" when
     * offline.
     */
    public static UnifiedRestClient.Error toProvisioningError(@NonNull Context context, Object failure)
    {
        if ((failure instanceof HttpStatusException))
        {
            Object httpError = ((HttpStatusException) failure).getBody();
            if ((httpError instanceof UnifiedAccountRestClient.AuthenticateResponse))
            {
                UnifiedAccountRestClient.AuthenticateResponse response = (UnifiedAccountRestClient.AuthenticateResponse) httpError;
                if (response.errors != null)
                {
                    return response.errors[0];
                }
            }
            if ((httpError instanceof UnifiedAccountRestClient.OtpResponse))
            {
                UnifiedAccountRestClient.OtpResponse otpResponse = (UnifiedAccountRestClient.OtpResponse) httpError;
                if (otpResponse.errors != null)
                {
                    return otpResponse.errors[0];
                }
            }
        }

        UnifiedRestClient.Error error = new UnifiedRestClient.Error();
        error.code = ConnectivityUtils.isConnected(context) ? -2 : -1;
        error.message = ConnectivityUtils.isConnected(context) ? "SOMETHING_WRONG" : "NO_NETWORK";
        return error;
    }

    public static void showProvisioningError(@NonNull Context context, Object failure, @Nullable final Runnable negativeHandler,
                                             @Nullable final Runnable positiveHandler, UIEventScreen uiScreen)
    {
        // Example: code 51010 gives the "can't log in" title, the no-account message, a try-again
        // button and a sign-up button.
        final int[] errorResource = getErrorResources(toProvisioningError(context, failure).code);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(errorResource[0]).setMessage(errorResource[1]);
        builder.setNegativeButton(errorResource[2], (dialog, which) ->
        {
            // Without a handler the negative button just dismisses the dialog.
            if (negativeHandler != null)
            {
                negativeHandler.run();
            }
            else
            {
                dialog.dismiss();
            }
        });
        // Index 3 is 0 when there is no positive button, so the dialog then has only the negative
        // one.
        if (errorResource[3] != 0)
        {
            builder.setPositiveButton(errorResource[3], (dialog, which) -> {
                if (positiveHandler != null)
                {
                    positiveHandler.run();
                }
            });
        }
        builder.create().show();

        // Each toProvisioningError call here rebuilds the error and checks connectivity again; its
        // code and message go into the analytics parameters.
        HashMap<String, String> provisionErrorParams = new HashMap<>(2);
        provisionErrorParams.put("errorCode", Integer.toString(toProvisioningError(context, failure).code));
        provisionErrorParams.put("errorMessage", toProvisioningError(context, failure).message);
        // The generic header marks an unrecognized code: -2 falls to the default case and logs
        // GenericError, while -1 maps to the no-network strings and logs ProvisioningError.
        if (errorResource[0] == R.string.provision_generic_error_header)
        {
            AnalyticsTracker2.logViewShown(context, UIView.GenericError, uiScreen, provisionErrorParams);
        }
        else
        {
            AnalyticsTracker2.logViewShown(context, UIView.ProvisioningError, uiScreen, provisionErrorParams);
        }
    }

    // Returns title, message, negative button and positive button (0 for none) resources
    public static int[] getErrorResources(int code)
    {
        // Each array has four entries in the order of the comment above; any code not listed, such
        // as -2, gets the generic title and body with an OK button.
        switch (code)
        {
            case -1:
                return new int[]{R.string.no_network_header, R.string.no_network_message,
                        R.string.try_again, 0};

            case 51008:
            case 51065:
            case 52152:
                return new int[]{R.string.cant_log_in, R.string.password_email_no_match,
                                 R.string.try_again, R.string.sign_up};

            case 51010:
            case 51017:
                return new int[]{R.string.cant_log_in, R.string.no_account_with_mdn_or_email,
                                 R.string.try_again, R.string.sign_up};

            case 51015:
            case 51016:
            case 51019:
            case 51066:
                return new int[]{R.string.cant_create_account, R.string.email_or_mdn_used,
                                 R.string.try_again, R.string.sign_in};

            case 51032:
                return new int[]{R.string.verify_email_header,
                        R.string.sign_in_invalid_email,
                        R.string.try_again, 0};
            case 51054:
            case 51059:
            case 51069:
            case 51072:
            case 51073:
            case 51076:
                return new int[]{R.string.verification_failed_title,
                                 R.string.verification_failed_body,
                                 R.string.ok, 0};
            case 51062:
            case 51071:
                return new int[]{R.string.cant_verify_phone_number_title,
                        R.string.cant_verify_phone_number_body,
                        R.string.ok, 0};
            case 51067:
                return new int[]{R.string.cant_log_in, R.string.device_was_used,
                        R.string.ok, 0};
            case 51068:
                return new int[]{R.string.cant_create_account, R.string.device_was_used,
                        R.string.ok, 0};

            default:
                return new int[]{R.string.provision_generic_error_header,
                        R.string.generic_error_body,
                        R.string.ok, 0};
        }
    }

    public static boolean isPasswordValidForUser(Context context, @NonNull String email, @NonNull char[] pin)
    {
        return PasswordValidator.isValid(pin, context) && !email.equalsIgnoreCase(new String(pin));
    }

    /**
     * The plan's introduction is shown once, over the main screen, to a user whose unified account
     * was just created with a carrier plan. Returning users and accounts that see the cellular
     * screen after provisioning skip it.
     */
    public static boolean shouldShowProgramEducation(@NonNull Context context)
    {
        // The && short-circuits, so NewAccount is read only for carrier-provisioned accounts; its
        // stored value is unboxed and must not be null.
        return AppUtils.isCarrierProvisioned(context) && (Boolean) DeviceSetting.NewAccount.getValue(context);
    }

    /**
     * Ends a unified sign-in of an account that already existed, so the user counts as returning.
     * The plan and storage figures are loaded before the screen finishes, so the next screen shows
     * them; a new carrier account sees the plan's introduction first.
     */
    @SuppressLint("StaticFieldLeak")
    public static void finishSignIn(@NonNull final Activity activity, @NonNull Object result, @Nullable String email)
    {
        // Runs with isNewUser false, so the next screen and post-setup work start before the
        // storage refresh below; a null email falls back to the stored address.
        finishProvisioning(activity, result, false, email, null);
        // The anonymous task holds activity until onPostExecute, which is what the lint
        // suppression covers.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                FileKeys.updateCloudStorageSettings(activity, new RemoteFileFetcher(activity));
                return null;
            }

            @Override
            public void onPostExecute(Void ignored) {
                // Runs on the main thread after the refresh; the introduction is started without
                // animation before activity finishes.
                if (shouldShowProgramEducation(activity)) {
                    Intent intent = new Intent(activity, ProgramEducationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                }
                activity.finish();
            }
        }.execute();
    }

    public static boolean isUnlimitedAccount(@NonNull Context context)
    {
        // Unlimited means carrier provisioned with a storage display name equal, ignoring case, to
        // the localized unlimited string; a null display name does not match.
        return AppUtils.isCarrierProvisioned(context) && context.getString(R.string.settings_account_unlimited_string).equalsIgnoreCase(
                FileSyncSetting.StorageDisplayName.getValue(context));
    }
}
