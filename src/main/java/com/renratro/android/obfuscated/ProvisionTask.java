/*
 * Runs one device provisioning call off the main thread and saves the returned account details
 * when it succeeds. doInBackground builds application details, then the device, then the request,
 * picks the endpoint URL by request type, and posts the request with the configured token through
 * ProvisionClient. HTTP and I/O failures are logged as FailLogin analytics events, and an error
 * body that is a ProvisionResponse is still returned. onPostExecute stores the account, device and
 * plan settings and marks setup complete only for a non-error status that carries both an email
 * and an mdn. The context is held weakly, and if it is gone both phases do nothing.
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

public class ProvisionTask extends AsyncTask<Void, Void, ProvisionResponse> {

    /**
     * Caller inputs: mdn is optional and an empty value counts as absent, deviceUid feeds the duid
     * for request types other than Provision, and token is passed to the provision call.
     */
    public static final class ProvisionConfig {
        public String mdn;
        public String deviceUid;
        public String token;
    }

    public static final Logger logger = LoggerFactory.getLogger(ProvisionTask.class);
    /**
     * Held weakly so the task does not keep the context reachable. Each phase reads it again and
     * stops if it is null.
     */
    public final WeakReference<Context> contextRef;
    public final ProvisionConfig params;
    public final ProvisionRequestType requestType;
    /**
     * Filled only on failure, with status code, message, API name and account type, and then sent
     * with the FailLogin event.
     */
    public HashMap<String, String> analyticsParams = new HashMap(4);

    public ProvisionTask(Context context, ProvisionConfig config, ProvisionRequestType type) {
        this.contextRef = new WeakReference(context);
        this.params = config;
        this.requestType = type;
    }

    @Override
    public ProvisionResponse doInBackground(Void... voids) {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return null;
        }
        // The order matters: the application details go into the device, and the device goes into
        // the request.
        ProvisionRequest request = createRequest(context, createDevice(context, createApplicationDetails(context)));
        ProvisionClient provisionClient = new ProvisionClient(context);
        String apiUrl = getApiUrl(context, this.requestType);
        try {
            // A blocking network call, which is allowed here because doInBackground runs on a
            // worker thread.
            return provisionClient.provision(request, apiUrl, this.params.token);
        } catch (HttpStatusException e) {
            String statusMsg = e.getMessage();
            Object body = e.getBody();
            // When the error body is a ProvisionResponse with a status, the server's status value
            // replaces the exception message.
            if (body instanceof ProvisionResponse) {
                ProvisionResponse.Status status = ((ProvisionResponse) body).status;
                if (status != null) {
                    statusMsg = status.getValue();
                }
            }
            this.analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(e.getStatus()));
            this.analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), statusMsg);
            this.analyticsParams.put(ApiEvent.Keys.apiName.toString(), this.requestType.toString());
            this.analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
            AnalyticsTracker.logEvent(context, AnalyticEvent.FailLogin, this.analyticsParams);
            // Returning the parsed error body lets onPostExecute read its status. A body of any
            // other type gives null.
            return body instanceof ProvisionResponse ? (ProvisionResponse) body : null;
        } catch (IOException ex) {
            // "-1" marks a failure with no HTTP status, such as a connection error.
            this.analyticsParams.put(ApiEvent.Keys.httpStatusCode.toString(), "-1");
            this.analyticsParams.put(ApiEvent.Keys.httpStatusMessage.toString(), ex.toString());
            this.analyticsParams.put(ApiEvent.Keys.apiName.toString(), this.requestType.toString());
            this.analyticsParams.put(ApiEvent.Keys.accountType.toString(), ApiEvent.ApiNameValues.Renratro.toString());
            AnalyticsTracker.logEvent(context, AnalyticEvent.FailLogin, this.analyticsParams);
            logger.error("Unable to provision device.", ex, new Object[0]);
            return null;
        }
    }

    @Override
    @CallSuper
    public void onPostExecute(ProvisionResponse provisionResponse) {
        Context context = (Context) this.contextRef.get();
        // A lost context, a null response or a missing status skips all storing and logging.
        if (context != null && provisionResponse != null && provisionResponse.status != null) {
            if (!provisionResponse.status.isError() && provisionResponse.emailId != null && provisionResponse.mdn != null) {
                DeviceSetting.AccountId.setValue(context, provisionResponse.accountId);
                DeviceSetting.DeviceId.setValue(context, provisionResponse.deviceId);
                DeviceSetting.DevicePasswordGuid.setValue(context, provisionResponse.devicePasswordGuid);
                DeviceSetting.ExternalReferenceId.setValue(context, provisionResponse.externalReferenceId);
                if (provisionResponse.emailId != null) {
                    DeviceSetting.User.setValue(context, provisionResponse.emailId);
                }
                DeviceSetting.PlanDisplayName.setValue(context, provisionResponse.storageDisplayName);
                DeviceSetting.SetupCompleted.setValue(context, Boolean.valueOf(true));
                logger.debug("[PROV] Provision done, SetupCompleted", new Object[0]);
                // Stored in whole seconds, so 12,345 ms becomes 12.
                DeviceSetting.ProvisionSuccessTime.setValue(context, Long.valueOf(System.currentTimeMillis() / 1000));
                String newOrReturn = "Return";
                String statusText = provisionResponse.status.toString();
                // A status whose text starts with "new", in any letter case, counts as a new user,
                // and any other status counts as a return.
                if (statusText != null && statusText.toLowerCase().startsWith("new")) {
                    newOrReturn = "New";
                }
                if (this.requestType == ProvisionRequestType.Provision) {
                    // For a Provision request, a supplied mdn forces "New". Without an mdn, the
                    // status text decides.
                    if (TextUtils.isEmpty(this.params.mdn)) {
                        DeviceSetting.NewUser.setValue(contextRef.get(), newOrReturn);
                    } else {
                        DeviceSetting.NewUser.setValue(contextRef.get(), "New");
                    }
                    DeviceSetting.RenratroIdSetupCompleted.setValue(context, Boolean.valueOf(true));
                    return;
                }
                DeviceSetting.NewUser.setValue(contextRef.get(), newOrReturn);
                return;
            } else if (!provisionResponse.status.isError() && provisionResponse.emailId != null && provisionResponse.mdn == null) {
                HashMap hashMap = new HashMap(2);
                hashMap.put("mdnVerified", "false");
                hashMap.put("accountType", DeviceSetting.ProvisionType.getValue(context));
                AnalyticsTracker.logTrackedEvent(context, AnalyticEvent.SuccessLogin, hashMap);
            }
        }
    }

    public final ProvisionRequest createRequest(Context context, ProvisionRequest.Device device) {
        ProvisionRequest request = new ProvisionRequest();
        request.mdn = !TextUtils.isEmpty(params.mdn) ? params.mdn : null;
        request.devices = new ProvisionRequest.Device[]{device};

        // The unique id is generated once, and only when an mdn is present. It is the mdn prefixed
        // with +1 and normalized, joined to the package name by an underscore, and it is kept in
        // settings for later requests.
        if (DeviceSetting.DeviceUniqueId.getValue(context) == null && request.mdn != null) {
            String countryCode = "+1";
            String cleanMdn = PhoneNumbers.normalize(countryCode + request.mdn);
            DeviceSetting.DeviceUniqueId.setValue(context,
                    String.format("%s_%s", cleanMdn, context.getPackageName()));
        }
        // Can be null when no id was ever stored and no mdn was given.
        request.uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(context);

        request.carrierId = context.getString(StringResources.carrier_id);
        request.locale = Locale.getDefault().toString();
        request.programName = (String) DeviceSetting.UtmCampaign.getValue(context);
        return request;
    }

    public final ProvisionRequest.Device createDevice(Context context,
                                                      ProvisionRequest.Device.ApplicationDetails details) {
        ProvisionRequest.Device d = new ProvisionRequest.Device();
        d.hardwareId = DeviceIds.getAndroidId(context);
        // A Provision request uses the Android ID as duid. Other types use the caller's deviceUid
        // formatted through DeviceIds, or an empty string when none is given.
        if (this.requestType == ProvisionRequestType.Provision) {
            d.duid = DeviceIds.getAndroidId(context);
        } else if (this.params != null && !TextUtils.isEmpty(this.params.deviceUid)) {
            d.duid = DeviceIds.formatWithDeviceId(context, this.params.deviceUid);
        } else {
            d.duid = "";
        }
        // For example, manufacturer "Maker" and model "M1" give "Maker M1".
        d.displayName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        d.applicationDetails = details;
        return d;
    }

    public final ProvisionRequest.Device.ApplicationDetails createApplicationDetails(Context context) {
        ProvisionRequest.Device.ApplicationDetails details = new ProvisionRequest.Device.ApplicationDetails();
        details.appVersion = AppResetter.getAppVersion(context);
        details.appType = context.getString(StringResources.application_type);
        details.deviceOsType = "Android";
        return details;
    }

    /**
     * Returns null for any request type not listed. OtpRequest and PasswordReset share the
     * verification-code endpoint.
     */
    public final String getApiUrl(Context context, ProvisionRequestType requestType) {
        String url = null;
        switch (requestType) {
            case Provision:
                url = context.getString(StringResources.api_persona_provision);
                break;
            case ProvisionFb:
                url = context.getString(StringResources.api_social_login_provision);
                break;
            case SignUp:
                url = context.getString(StringResources.api_provision_sign_up_url);
                break;
            case SignIn:
                url = context.getString(StringResources.api_provision_sign_in_url);
                break;
            case OtpValidate:
                url = context.getString(StringResources.api_provision_otp_validate_url);
                break;
            case OtpRequest:
            case PasswordReset:
                url = context.getString(StringResources.api_request_verification_code_url);
                break;
        }
        return url;
    }
}
