/*
 * Adds per-request-type dispatch to BaseRestClient2. send gathers the base headers, appends the
 * stored access token when there is one, builds a JSON serializer from the request's class and
 * posts to the url string resource for the type. SendOtp and VerifyOtp replies are parsed
 * directly, while a RefreshToken reply is read as RenratroIdAccessToken and mapped onto the common
 * response.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.http.BasicHeader;
import com.renratro.android.home.rest.model.RenratroIdAccessToken;
import com.renratro.android.home.settings.device.DeviceSetting;

import java.io.IOException;
import java.util.List;

/**
 * Client for the ID service, which signs a user in with a one-time code sent by email or to a
 * phone. Each request type has its own url, and every reply is handed back as a
 * RenratroIdCallResponse.
 */
public class RenratroIdClient extends BaseRestClient2 {

    public RenratroIdClient(Context context) {
        super(context);
    }

    @Override
    public boolean requiresAuthorization(String url) {
        // The ID service checks the user itself, so its calls never carry the account's auth
        // token.
        return false;
    }

    /**
     * Sends the request body to the url of the request type. A reply with an error status throws
     * HttpStatusException, so a returned response always comes from a successful call.
     */
    @SuppressWarnings("unchecked")
    public <T> RenratroIdCallResponse send(T request, RenratroIdRequestType requestType) throws IOException {
        // The list must be mutable, because the access token header may be appended to it below.
        List<HttpHeader> headers = getHeaders(mContext);

        // Once an email code has been accepted, the access token ties the later calls, such as the
        // phone code, to that user. The header is the one provisioning sends the token in.
        String accessToken = DeviceSetting.RenratroIdAccessToken.getValue(mContext);
        // RefreshToken requests skip the header even when a token is stored; every other type
        // sends it whenever the stored value is not empty.
        if (requestType != RenratroIdRequestType.RefreshToken && !TextUtils.isEmpty(accessToken)) {
            headers.add(new BasicHeader("Renratro-AccessToken", accessToken));
        }

        // The serializer's class comes from the request's runtime class, so T is fixed by the
        // object passed in; a null request throws here, before anything is sent.
        RequestSerializer2<T> serializer = new RequestSerializer2<>((Class<T>) request.getClass());
        switch (requestType) {
            case SendOtp:
                // SendOtp and VerifyOtp differ only in their url; both parse the reply straight
                // into RenratroIdCallResponse.
                return post(mContext.getString(StringResources.api_asurionid_sendotp_url), null, headers, request,
                        serializer, new ResponseParser<>(RenratroIdCallResponse.class));
            case VerifyOtp:
                return post(mContext.getString(StringResources.api_asurionid_verifyotp_url), null, headers, request,
                        serializer, new ResponseParser<>(RenratroIdCallResponse.class));
            case RefreshToken:
                // The token endpoint answers with its own field names, so its reply is copied
                // over.
                RenratroIdAccessToken token = post(mContext.getString(StringResources.api_asurionid_refreshtoken_url), null,
                        headers, request, serializer, new ResponseParser<>(RenratroIdAccessToken.class));
                // A null parse result is passed on as null rather than as an empty response.
                if (token == null) {
                    return null;
                }
                // Only the two token fields are filled; transactionId and every other field keep
                // their defaults.
                RenratroIdCallResponse response = new RenratroIdCallResponse();
                response.accessToken = token.access_token;
                response.refreshToken = token.refresh_token;
                return response;
            default:
                // A type other than these three is rejected before any post is made.
                throw new IllegalArgumentException("Unknown request type " + requestType);
        }
    }
}
