/*
 * Sends this app's REST calls on top of BaseRestClient2: a device-identity lookup, a short-lived
 * pre-signup token fetch and an analytics event upload. Every URL and key is read from string
 * resources through the shared context. Headers are the superclass list plus AccountId once setup
 * is complete. The static preSignUpAuthToken is a cache shared by all instances, and
 * reportAnalytics fills it through fetchPreSignUpAuthToken while setup is incomplete.
 * fetchUniqueId turns a failure into a result that carries timing and status, while
 * reportAnalytics reports the failure through AnalyticsTracker and rethrows.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.common.event.models.EventsModel;
import com.renratro.android.home.http.BasicHeader;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.rest.model.PreSignUpAuthToken;
import com.renratro.android.home.rest.model.UniqueIdResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiRequestClient extends BaseRestClient2 {
    /**
     * Shared across instances; null until the first successful fetch, and replaced once it comes
     * within five seconds of expiring.
     */
    public static PreSignUpAuthToken preSignUpAuthToken;
    public final Logger logger = LoggerFactory.getLogger(ApiRequestClient.class);

    public ApiRequestClient(Context context) {
        super(context);
    }

    @Override
    public List<HttpHeader> getHeaders(Context context) {
        // Adds to the superclass list in place, so that list must be mutable; reportAnalytics
        // appends to the returned list as well.
        List<HttpHeader> headers = super.getHeaders(context);
        // AccountId is only sent after device setup has completed; before that, requests carry the
        // base headers alone.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            headers.add(new BasicHeader("AccountId", (String) DeviceSetting.AccountId.getValue(context)));
        }
        return headers;
    }

    @Override
    public boolean requiresAuthorization(String apiKey) {
        // apiKey is ignored: whether a call needs authorization depends only on the stored
        // UserAuthenticated flag.
        return (Boolean) DeviceSetting.UserAuthenticated.getValue(this.mContext);
    }

    /**
     * Returns the parsed server response on success. On any exception it returns an empty
     * UniqueIdResponse instead of throwing, and its responseProperties record category, API name,
     * status, message and elapsed time.
     */
    public UniqueIdResponse fetchUniqueId() {
        String serviceUrl = this.mContext.getString(StringResources.api_get_uniqueId_url);
        VoidResponseHandler responseHandler = new VoidResponseHandler();
        ResponseParser responseParser = new ResponseParser<>(UniqueIdResponse.class);
        UniqueIdResponse result = new UniqueIdResponse();
        // The body describes the device: OS type, model, manufacturer and OS release, all taken
        // from android.os.Build.
        JsonObject json = new JsonObject();
        json.addProperty("DeviceOsType", "Android");
        json.addProperty("DeviceModel", Build.MODEL);
        json.addProperty("DeviceManufacturer", Build.MANUFACTURER);
        json.addProperty("OsVersion", Build.VERSION.RELEASE);
        String requestBody = json.toString();
        // Taken before the request, so responseTime covers the whole post call up to the failure.
        long startTime = System.currentTimeMillis();
        try {
            return (UniqueIdResponse) post(serviceUrl, null, getHeaders(this.mContext), requestBody, responseHandler, responseParser);
        } catch (Exception e) {
            HashMap<String, String> responseProperties = new HashMap<>(6);
            responseProperties.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Growth.toString());
            responseProperties.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.IdentifyMe.toString());
            // -1 marks failures without an HTTP status, such as I/O errors; an HttpStatusException
            // supplies the real code, e.g. 500.
            int errorCode = -1;
            if (e instanceof HttpStatusException) {
                errorCode = ((HttpStatusException) e).getStatus();
            }
            responseProperties.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(errorCode));
            responseProperties.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            responseProperties.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));
            result.responseProperties = responseProperties;
            this.logger.error("Exception while getting uniqueId ", e);
            return result;
        }
    }

    /**
     * Returns the cached token while it is fresh; for an expiration T, any call at T-5000 or later
     * refetches. A fetch sends ApiKey, CarrierId and uniqueId headers and caches the result. If
     * the fetch throws, it returns null and leaves the old cached value in place.
     */
    public final String fetchPreSignUpAuthToken() {
        ResponseParser responseParser = new ResponseParser<>(PreSignUpAuthToken.class);
        String serviceUrl = this.mContext.getString(StringResources.api_pre_signup_token);
        // Reuse the cached token unless it expires within the next five seconds.
        if (preSignUpAuthToken == null || preSignUpAuthToken.expiration - 5000L <= System.currentTimeMillis()) {
            try {
                List<HttpHeader> headers = new ArrayList<>(3);
                headers.add(new BasicHeader("ApiKey", this.mContext.getString(StringResources.api_key)));
                headers.add(new BasicHeader("CarrierId", this.mContext.getString(StringResources.carrier_id)));
                headers.add(new BasicHeader("uniqueId", (String) DeviceSetting.DeviceUniqueId.getValue(this.mContext)));
                preSignUpAuthToken = (PreSignUpAuthToken) get(serviceUrl, null, headers, responseParser);
                return preSignUpAuthToken.authToken;
            } catch (Exception e) {
                this.logger.error("Exception while getting pre signup token ", e);
                return null;
            }
        }
        return preSignUpAuthToken.authToken;
    }

    /**
     * Posts the events to the analytics URL and returns the handler's Boolean. For an error
     * status, the handler answers true on 400 and false on anything else.
     */
    public boolean reportAnalytics(@NonNull final EventsModel eventModel) throws IOException {
        String serviceUrl = this.mContext.getString(StringResources.api_analytics_url);
        // With mUseCognito set, the caller's model is filled with the stored identifiers before
        // sending, so the caller sees these fields changed.
        if (this.mUseCognito) {
            eventModel.anchorId = (String) DeviceSetting.AnchorId.getValue(this.mContext);
            eventModel.assetId = (String) DeviceSetting.AssetId.getValue(this.mContext);
            eventModel.customerId = (String) DeviceSetting.CustomerId.getValue(this.mContext);
            eventModel.universalId = (String) DeviceSetting.UniversalId.getValue(this.mContext);
            eventModel.applicationId = (String) DeviceSetting.ApplicationId.getValue(this.mContext);
            String uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(this.mContext);
            if (uniqueId != null) {
                // assetIdentifier is the part of the unique id before the first underscore, e.g.
                // "abc_123" gives "abc"; an id without an underscore leaves the field untouched.
                int index = uniqueId.indexOf("_");
                if (index != -1) {
                    eventModel.assetIdentifier = uniqueId.substring(0, index);
                }
            }
        }
        List<HttpHeader> headers = getHeaders(this.mContext);
        // Before setup completes there is no AccountId header, so the pre-signup token goes out as
        // Authorization; it is null if that fetch failed.
        if (!(Boolean) DeviceSetting.SetupCompleted.getValue(this.mContext)) {
            headers.add(new BasicHeader("Authorization", fetchPreSignUpAuthToken()));
        }
        // Category and name are set up front; status, message and time are added only on failure.
        HashMap<String, String> responseProperties = new HashMap<>(6);
        responseProperties.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Analytics.toString());
        responseProperties.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.Reporting.toString());
        long startTime = System.currentTimeMillis();
        RequestSerializer2 serializer = new RequestSerializer2<>(EventsModel.class);
        BooleanResponseHandler responseHandler = new BooleanResponseHandler() {
            @Override
            public Boolean handleError(int status, Header[] responseHeaders, InputStream body) {
                return status == 400;
            }
        };
        try {
            return (Boolean) post(serviceUrl, null, headers, eventModel, serializer, responseHandler);
        } catch (Exception e) {
            int errorCode = -1;
            if (e instanceof HttpStatusException) {
                errorCode = ((HttpStatusException) e).getStatus();
            }
            responseProperties.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(errorCode));
            responseProperties.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            responseProperties.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));
            // The failure is reported to analytics before the same exception is rethrown to the
            // caller.
            AnalyticsTracker.logApiResponse(this.mContext, responseProperties);
            throw e;
        }
    }
}
