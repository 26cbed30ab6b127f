/*
 * Runs one account provisioning call off the main thread and, on success, saves the returned
 * account and device identifiers in device settings. doInBackground builds the request in a fixed
 * order: application details first, then the device that contains them, then the request that
 * contains the device. It sends the request to the URL chosen for the request type. HTTP and I/O
 * failures are reported to analytics through the shared analyticsParams map, and an HTTP error
 * body that is a ProvisionResponse is still passed on. onPostExecute runs on the main thread and
 * writes settings only when isResponseValid accepts the response.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class DeviceProvisionTask extends AsyncTask<Void, Void, ProvisionResponse> {
    public static final Logger LOG = LoggerFactory.getLogger(DeviceProvisionTask.class);
    /**
     * Shared by both failure paths of doInBackground. Each failure overwrites the same three keys,
     * and the whole map is passed to AnalyticsTracker.logEvent.
     */
    public HashMap<String, String> analyticsParams = new HashMap<String, String>(3);

    /**
     * Held weakly so a pending task does not keep the Context alive. Both doInBackground and
     * onPostExecute return early once the reference has been cleared.
     */
    public final WeakReference<Context> contextRef;
    public final ProvisionArgs args;
    public final ProvisionRequestType requestType;

    public DeviceProvisionTask(
            Context context,
            ProvisionArgs args,
            ProvisionRequestType requestType) {
        this.contextRef = new WeakReference<Context>(context);
        this.args = args;
        this.requestType = requestType;
    }

    @Override
    public ProvisionResponse doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null)
            return null;

        // The order matters because each object is placed inside the next one: the application
        // details go into the device, and the device goes into the request.
        ProvisionRequest.Device.ApplicationDetails applicationDetails = buildApplicationDetails(context);
        ProvisionRequest.Device device = buildDevice(context, applicationDetails);

        ProvisionRequest provisionRequest = buildRequest(context, device);
        ProvisionClient client = new ProvisionClient(context);

        String apiUrl = getApiUrl(context, requestType);
        try {
            // The social token is sent only for ProvisionFb; every other request type passes null.
            return client.provision(provisionRequest, apiUrl, requestType == ProvisionRequestType.ProvisionFb ? args.socialToken : null);
        } catch (HttpStatusException e) {
            // An error may carry a ProvisionResponse body, which is returned to the caller.
            String statusMessage = e.getMessage();
            Object bodyObject = e.getBody();
            if (bodyObject instanceof ProvisionResponse) {
                ProvisionResponse response = (ProvisionResponse) bodyObject;
                // A status in the error body replaces the exception message, so analytics records
                // the server's status value instead of the HTTP message text.
                if (response.status != null) {
                    statusMessage = response.status.getValue();
                }
            }

            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e.getStatus()));
            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), statusMessage);
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), requestType.toString());

            // FailOTP is logged only when the request carried a code and the error body is a
            // ProvisionResponse; any other HTTP failure is logged as FailLogin.
            if (provisionRequest.code != null && bodyObject instanceof ProvisionResponse) {
                AnalyticsTracker.logEvent(context, AnalyticEvent.FailOTP, analyticsParams);
            } else {
                AnalyticsTracker.logEvent(context, AnalyticEvent.FailLogin, analyticsParams);
            }

            // This returns the error body, so onPostExecute can receive a response whose status is
            // an error; isResponseValid then rejects it. A body of another type yields null.
            return bodyObject instanceof ProvisionResponse ? (ProvisionResponse) bodyObject : null;
        } catch (IOException e) {
            // -1 marks a failure that has no HTTP status, so analytics can tell it apart from real
            // status codes.
            analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(-1));
            analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            analyticsParams.put(ApiEvent.Keys.apiName.toString(), requestType.toString());

            AnalyticsTracker.logEvent(context, AnalyticEvent.FailLogin, analyticsParams);

            LOG.error("Unable to provision device.", e);
        }
        return null;
    }

    @Override
    @CallSuper
    public void onPostExecute(ProvisionResponse response) {
        Context context = contextRef.get();
        // A cleared Context, a failed call returning null, or a response that isResponseValid
        // rejects all leave stored settings untouched.
        if (context == null || response == null || !isResponseValid(response))
            return;

        // These four identifiers are written as returned, with no null checks.
        DeviceSetting.AccountId.setValue(context, response.accountId);
        DeviceSetting.DeviceId.setValue(context, response.deviceId);
        DeviceSetting.DevicePasswordGuid.setValue(context, response.devicePasswordGuid);
        DeviceSetting.ExternalReferenceId.setValue(context, response.externalReferenceId);

        // This line assumes status is non-null, which isResponseValid already ensures. Any
        // status whose text starts with "new", in any case, marks the user as New.
        String status = response.status.toString();
        String newUser = "Return";
        if ((status != null) && (status.toLowerCase().startsWith("new"))) {
            newUser = "New";
        }
        DeviceSetting.NewUser.setValue(contextRef.get(), newUser);

        // The stored user is replaced only when the response includes an email, so an earlier
        // value survives a response without one.
        if (response.emailId != null) {
            DeviceSetting.User.setValue(context, response.emailId);
        }

        DeviceSetting.PlanDisplayName.setValue(context, response.storageDisplayName);
        DeviceSetting.SetupCompleted.setValue(context, true);
        // Stored as whole seconds: 12,345 ms divided by 1000 gives 12, because integer division
        // drops the remainder.
        DeviceSetting.ProvisionSuccessTime.setValue(context, System.currentTimeMillis() / 1000);
    }

    /**
     * Hook for subclasses: returning true makes buildRequest set codeType to RESET even when the
     * request type is not PasswordReset.
     */
    public boolean isResetCodeRequested() {
        return false;
    }

    /**
     * Copies the caller's arguments into the request, with phoneNumber stored as mdn, then lets
     * fillRequest add the device, IDs and locale. args is dereferenced here, so it must be
     * non-null.
     */
    public final ProvisionRequest buildRequest(Context context, ProvisionRequest.Device device) {
        ProvisionRequest provisionRequest = new ProvisionRequest();

        provisionRequest.mdn = args.phoneNumber;
        provisionRequest.emailId = args.emailId;
        provisionRequest.password = args.password;
        provisionRequest.otp = args.otp;
        provisionRequest.sendMethod = args.sendMethod;
        provisionRequest.socialLoginType = args.socialLoginType;
        provisionRequest.additionalPreferences = args.additionalPreferences;

       /* Set codeType value as RESET for a password reset or when a reset code is requested */
        if ((requestType == ProvisionRequestType.PasswordReset) || isResetCodeRequested()) {
            provisionRequest.codeType = "RESET";
        }

        fillRequest(context, provisionRequest, device);
        return provisionRequest;
    }

    public final void fillRequest(Context context, ProvisionRequest provisionRequest, ProvisionRequest.Device device) {
        provisionRequest.devices = new ProvisionRequest.Device[]{device};

        // The unique ID is created at most once and then reused from settings. If no ID is stored
        // and there is no mdn, it stays unset and uniqueId below is null.
        if (DeviceSetting.DeviceUniqueId.getValue(context) == null)
            if (provisionRequest.mdn != null) {
                // The number gets a +1 prefix before normalization, and the result is joined to
                // the package name with an underscore, giving the form number_package.
                String formattedMdn = PhoneNumbers.normalize("+1" + provisionRequest.mdn);
                String deviceUniqueId = String.format("%s_%s", formattedMdn,
                        context.getPackageName());
                DeviceSetting.DeviceUniqueId.setValue(context, deviceUniqueId);
            }

        provisionRequest.uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(context);
        provisionRequest.carrierId = context.getString(StringResources.carrier_id);
        // Locale.toString joins language and country with an underscore, for example en_US.
        provisionRequest.locale = Locale.getDefault().toString();

     /* Adding the UTM Campaign as the program name in the provisioning request for
		 * OTP validation, sign up and provisioning */
        if ((requestType == ProvisionRequestType.OtpValidate) || (requestType == ProvisionRequestType.SignUp) ||
                (requestType == ProvisionRequestType.Provision)) {
            // Other request types leave programName unset.
            provisionRequest.programName = (String) DeviceSetting.UtmCampaign.getValue(context);
        }
    }

    public final ProvisionRequest.Device buildDevice(Context context, ProvisionRequest.Device.ApplicationDetails applicationDetails) {
        ProvisionRequest.Device device = new ProvisionRequest.Device();

        device.hardwareId = DeviceIds.getAndroidId(context);
        // Except for plain provisioning, the duid is derived from the email address
        if (requestType == ProvisionRequestType.Provision) {
            device.duid = DeviceIds.getAndroidId(context);
        } else if (args == null || TextUtils.isEmpty(args.emailId)) {
            device.duid = "";
        } else {
            device.duid = DeviceIds.formatWithDeviceId(context, args.emailId);
        }

        // Manufacturer and model joined by a single space.
        device.displayName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        device.applicationDetails = applicationDetails;
        return device;
    }

    public final ProvisionRequest.Device.ApplicationDetails buildApplicationDetails(Context context) {
        ProvisionRequest.Device.ApplicationDetails applicationDetails = new ProvisionRequest.Device.ApplicationDetails();
        applicationDetails.appVersion = AppResetter.getAppVersion(context);
        applicationDetails.appType = context.getString(StringResources.application_type);
        applicationDetails.deviceOsType = "Android";
        return applicationDetails;
    }

    /**
     * A response with a null status is treated as invalid.
     */
    public final boolean isResponseValid(ProvisionResponse provisionResponse) {
        // Error statuses are rejected first, so the request-type checks below only ever see a
        // non-error status.
        if (provisionResponse.status == null || provisionResponse.status.isError())
            return false;

        // Social login provisioning completes the login
        if (requestType == ProvisionRequestType.ProvisionFb)
            return true;

        // Otp validate is also completed once OTP is passed
        if (requestType == ProvisionRequestType.OtpValidate && args.otp != null)
            return true;

        // Otherwise valid only when no OTP was sent and both email and mdn are present
        return provisionResponse.otpSent != null
                && provisionResponse.otpSent.equalsIgnoreCase("false")
                && provisionResponse.emailId != null
                && provisionResponse.mdn != null;
    }

    public final String getApiUrl(Context context, ProvisionRequestType requestType) {
        // The parameter shadows the field of the same name; doInBackground passes the field.
        // OtpRequest and PasswordReset share one URL and are told apart by codeType, which
        // buildRequest sets to RESET. Any other type yields null.
        switch (requestType) {
            case SignUp:
                return context.getString(StringResources.api_provision_sign_up_url);
            case SignIn:
                return context.getString(StringResources.api_provision_sign_in_url);
            case OtpRequest:
                return context.getString(StringResources.api_request_verification_code_url);
            case PasswordReset:
                return context.getString(StringResources.api_request_verification_code_url);
            case OtpValidate:
                return context.getString(StringResources.api_provision_otp_validate_url);
            case ProvisionFb:
                return context.getString(StringResources.api_social_login_provision);
            case Provision:
                return context.getString(StringResources.api_persona_provision);
            default:
                return null;
        }
    }

    /**
     * Mutable holder for user input that buildRequest copies into the request. socialToken is not
     * copied into the request; doInBackground passes it separately as the third argument to
     * provision.
     */
    public static final class ProvisionArgs {
        public String emailId;
        public String phoneNumber;
        public String userName;
        public String password;
        public String otp;
        public String socialToken;

        public ProvisionRequest.SendMethod sendMethod;
        public ProvisionRequest.AdditionalPreferences additionalPreferences;
        public String socialLoginType;
    }
}
