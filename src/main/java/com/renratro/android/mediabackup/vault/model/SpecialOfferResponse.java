/*
 * Builds an Intent that opens an offer page in LaunchWebViewActivity, with the offer URL filled in
 * from device and account identifiers, an auth token and an API key. The worker-thread overload
 * refreshes the auth token, packs it with the URL and the string-resource API key into a
 * SpecialOfferResponse, and then calls the second overload. That overload substitutes placeholders
 * in the URL and then appends each short query parameter that the URL does not already have.
 */
package com.renratro.android.mediabackup.vault.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.rest.model.AuthToken;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.obfuscated.BaseRestClient2;
import com.renratro.android.obfuscated.AlbumApi;

import java.io.IOException;
import java.util.Set;

public class SpecialOfferResponse {
    /**
     * Placeholders are matched literally by String.replace, so every occurrence is substituted,
     * whether it sits in the path or in the query.
     */
    public static final String PARAM_PLACE_HOLDER_UNIQUE_ID = "{uniqueId}";
    public static final String PARAM_PLACE_HOLDER_ACCOUNT_ID = "{accountId}";
    public static final String PARAM_PLACE_HOLDER_EXTERNAL_REFERENCE_ID = "{externalReferenceId}";
    public static final String PARAM_PLACE_HOLDER_AUTH_TOKEN = "{authToken}";
    public static final String PARAM_PLACE_HOLDER_API_KEY = "{apiKey}";
    public static final String PARAM_PLACE_HOLDER_DEVICE_ID = "{deviceId}";

    public static final String PARAM_UNIQUE_ID = "u";
    public static final String PARAM_ACCOUNT_ID = "a";
    public static final String PARAM_STORE_ID = "s";
    public static final String PARAM_EXTERNAL_REFERENCE_ID = "e";
    public static final String PARAM_AUTH_TOKEN = "t";
    public static final String PARAM_API_KEY = "k";
    public static final String PARAM_DEVICE_ID = "d";

    public String offerUrl;
    public String apiKey;
    public String authToken;
    public OfferStatus status;

    /**
     * Blocks on a network token refresh, so it must run off the main thread; an IOException from
     * the refresh reaches the caller and no Intent is built.
     */
    @WorkerThread
    public static Intent getOfferLaunchIntent(@NonNull String offerUrl, @NonNull Context context, @Nullable String storeId) throws IOException {
        // An anonymous AlbumApi whose no-argument refreshAuthToken() passes BaseRestClient2's
        // static cached token to the one-argument overload, invoked once straight away.
        AuthToken authToken = new AlbumApi(context) {
            @Override
            public AuthToken refreshAuthToken() throws IOException {
                return refreshAuthToken(BaseRestClient2.sCachedToken);
            }
        }.refreshAuthToken();

        SpecialOfferResponse specialOfferResponse = new SpecialOfferResponse();
        specialOfferResponse.offerUrl = offerUrl;
        specialOfferResponse.apiKey = context.getString(R.string.api_key);
        specialOfferResponse.authToken = authToken.authToken;

        return getOfferLaunchIntent(specialOfferResponse, context, storeId);
    }

    /**
     * Expects offerUrl, authToken and apiKey to be set; with a null storeId no s parameter is
     * added.
     */
    public static Intent getOfferLaunchIntent(@NonNull SpecialOfferResponse specialOfferResponse, @NonNull Context context, @Nullable  String storeId) {
        String uniqueId = (String) DeviceSetting.DeviceUniqueId.getValue(context);
        String accountId = (String) DeviceSetting.AccountId.getValue(context);
        String externalReferenceId = (String) DeviceSetting.ExternalReferenceId.getValue(context);
        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);

        //Replace placeholders in offerUrl
        String replacedParamsOfferUrl = specialOfferResponse.offerUrl.replace(PARAM_PLACE_HOLDER_UNIQUE_ID, uniqueId)
                .replace(PARAM_PLACE_HOLDER_ACCOUNT_ID, accountId)
                .replace(PARAM_PLACE_HOLDER_AUTH_TOKEN, specialOfferResponse.authToken)
                .replace(PARAM_PLACE_HOLDER_API_KEY, specialOfferResponse.apiKey)
                .replace(PARAM_PLACE_HOLDER_DEVICE_ID, deviceId);

        // With a non-empty external reference id its placeholder is filled in; otherwise the e
        // parameter is removed from the query, so the literal placeholder never remains.
        if (externalReferenceId != null && !externalReferenceId.isEmpty()) {
            replacedParamsOfferUrl = replacedParamsOfferUrl.replace(PARAM_PLACE_HOLDER_EXTERNAL_REFERENCE_ID, externalReferenceId);
        } else {
            // Clears the query and re-adds every name except e through getQueryParameter, which
            // keeps only the first value of a repeated name: ?e={externalReferenceId}&x=1&x=2
            // becomes ?x=1.
            Uri uri = Uri.parse(replacedParamsOfferUrl);
            Uri.Builder uriBuilder = uri.buildUpon();
            Set<String> queryParams = uri.getQueryParameterNames();
            uriBuilder.clearQuery();
            for (String queryParam : queryParams) {
                if (!queryParam.equals(PARAM_EXTERNAL_REFERENCE_ID)) {
                    uriBuilder.appendQueryParameter(queryParam, uri.getQueryParameter(queryParam));
                }
            }
            replacedParamsOfferUrl = uriBuilder.build().toString();
        }

        //Append parameters if they doesn't exists
        Uri uri = Uri.parse(replacedParamsOfferUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        Set<String> queryParams = uri.getQueryParameterNames();

        // Each parameter is appended only when no parameter of that name exists, so a URL carrying
        // ?u={uniqueId} keeps its filled value and gets no second u.
        if (!queryParams.contains(PARAM_UNIQUE_ID)) {
            uriBuilder.appendQueryParameter(PARAM_UNIQUE_ID, uniqueId);
        }
        if (!queryParams.contains(PARAM_ACCOUNT_ID)) {
            uriBuilder.appendQueryParameter(PARAM_ACCOUNT_ID, accountId);
        }
        if (storeId != null && !queryParams.contains(PARAM_STORE_ID)) {
            uriBuilder.appendQueryParameter(PARAM_STORE_ID, storeId);
        }
        if (!queryParams.contains(PARAM_AUTH_TOKEN)) {
            uriBuilder.appendQueryParameter(PARAM_AUTH_TOKEN, specialOfferResponse.authToken);
        }
        if (!queryParams.contains(PARAM_API_KEY)) {
            uriBuilder.appendQueryParameter(PARAM_API_KEY, specialOfferResponse.apiKey);
        }
        if (!queryParams.contains(PARAM_DEVICE_ID)) {
            uriBuilder.appendQueryParameter(PARAM_DEVICE_ID, deviceId);
        }
        if (externalReferenceId != null && !externalReferenceId.isEmpty()) {
            if (!queryParams.contains(PARAM_EXTERNAL_REFERENCE_ID)) {
                uriBuilder.appendQueryParameter(PARAM_EXTERNAL_REFERENCE_ID, externalReferenceId);
            }
        }

        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a non-activity context.
        Intent offerIntent = new Intent(context, LaunchWebViewActivity.class);
        offerIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
        offerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        offerIntent.setData(uriBuilder.build());
        return offerIntent;
    }

    /**
     * A null status makes both checks return false.
     */
    public boolean isOfferReady() {
        return status == OfferStatus.OFFER_READY;
    }

    public boolean isOfferValid() {
        return status == OfferStatus.OFFER_VALID;
    }

    public enum OfferStatus {
        OFFER_READY,
        OFFER_VALID,
        OFFER_REDEEMED,
        OFFER_INVALID,
        OFFER_EXPIRED
    }
}
