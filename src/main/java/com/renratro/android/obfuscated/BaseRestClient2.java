/*
 * Wraps RestClient.execute with token handling. The cached token is reused while valid, or else
 * replaced, and it is added as an Authorization header on a copy of the caller's headers. On a 401
 * answer the token is discarded and fetched again for one retry. Tokens come either from the
 * unified session provider or from a POST to the auth token url, as chosen once by mUseCognito.
 * Every fetched token is stored in the static sCachedToken, which all instances share.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.home.http.BasicHeader;
import com.renratro.android.home.http.ClientProtocolException;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.rest.model.AuthToken;
import com.renratro.android.home.rest.model.AuthTokenRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.lib.provisioning.UnifiedSessionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's clients for its own services. Every call carries the api key and carrier id,
 * and, unless requiresAuthorization says otherwise for the url, an Authorization header with the
 * account's auth token.
 */
public class BaseRestClient2 extends RestClient {

    /**
     * The auth token shared by every client in the process; null until the first authorized call.
     */
    public static AuthToken sCachedToken;

    /**
     * True when accounts are set up through the unified account. The token is then the unified
     * session's id token instead of one from the auth token service.
     */
    public final boolean mUseCognito;

    public BaseRestClient2(Context context) {
        super(context);
        // Read once when the client is made, so a later change of the flag affects only clients
        // made after it.
        mUseCognito = FeatureFlags2.isEnabled(context,
                com.renratro.android.mediabackup.vault.cricket.R.bool.feature_cognito_provisioning);
    }

    /**
     * Headers for every call. A new list each time, so callers may add to it.
     */
    public List<HttpHeader> getHeaders(Context context) {
        List<HttpHeader> headers = new ArrayList<>(4);
        // Both values are read from string resources on each call.
        headers.add(new BasicHeader("ApiKey", context.getString(StringResources.api_key)));
        headers.add(new BasicHeader("CarrierId", context.getString(StringResources.carrier_id)));
        return headers;
    }

    /**
     * Subclasses return false for urls that must go out without a token; the default sends one on
     * every call.
     */
    public boolean requiresAuthorization(String url) {
        return true;
    }

    /**
     * Adds the Authorization header when the url needs one. A 401 answer means the server no
     * longer takes the token, so a new one is fetched and the call is sent once more; only the
     * second answer reaches the caller's handler, even for handlers that turn errors into values.
     */
    @Override
    public <TReq, TRes> TRes execute(String method, String url, String query, List<HttpHeader> extraHeader, TReq postbody, RequestSerializer<TReq> postbodyserializer, final ResponseHandler<TRes> responseHandler) throws IOException {
        if (!requiresAuthorization(url)) {
            // Such urls skip token handling entirely: no token is read or fetched, and a 401 is
            // not retried.
            return super.execute(method, url, query, extraHeader, postbody, postbodyserializer, responseHandler);
        }

        // Differs from the caller's handler only in turning a 401 into an exception; every other
        // answer and the retry settings pass straight through.
        ResponseHandler<TRes> firstAttemptHandler = new ResponseHandler<TRes>() {
            @Override
            public TRes handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
                return responseHandler.handleSuccess(statusCode, headers, responseStream);
            }

            @Override
            public TRes handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Thrown from inside the handler, it leaves super.execute and reaches the
                    // catch below instead of the caller's handleError.
                    throw new HttpStatusException(statusCode);
                }
                return responseHandler.handleError(statusCode, headers, responseStream);
            }

            @Override
            public HttpRetry getRetry() {
                return responseHandler.getRetry();
            }

            @Override
            public HttpRetryStrategy getRetryStrategy(int statusCode, Header[] headers) throws IOException {
                return responseHandler.getRetryStrategy(statusCode, headers);
            }
        };

        // Fetches a token before the first attempt if none is cached, the cached one is empty, or
        // it is within five seconds of expiring.
        AuthToken token = refreshAuthToken(sCachedToken);
        try {
            return super.execute(method, url, query, withAuthorization(extraHeader, token), postbody, postbodyserializer, firstAttemptHandler);
        } catch (HttpStatusException e) {
            // Any other status goes to the caller unchanged.
            if (e.getStatus() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw e;
            }
            // The refused token is discarded before a new one is requested, so it cannot be handed
            // back from the cache.
            discardAuthToken();
            token = requestAuthToken();
            // The retry uses the caller's handler directly, so a second 401 goes to its
            // handleError and there is no further retry.
            return super.execute(method, url, query, withAuthorization(extraHeader, token), postbody, postbodyserializer, responseHandler);
        }
    }

    /**
     * Fetches a new auth token, whether or not the cached one is still valid.
     */
    public AuthToken refreshAuthToken() throws IOException {
        return requestAuthToken();
    }

    /**
     * Returns the given token while it has more than five seconds left, otherwise fetches a new
     * one. A token without an expiration time is used until the server refuses it.
     */
    public AuthToken refreshAuthToken(AuthToken cachedToken) throws IOException {
        // With now at 1,000,000 ms, an expiration of 1,004,000 gives 999,000, which is not later
        // than now, so a new token is fetched. An expiration of 1,010,000 gives 1,005,000, so the
        // cached token is returned.
        if (cachedToken != null && !TextUtils.isEmpty(cachedToken.authToken)
                && (cachedToken.expirationTime == null || cachedToken.expirationTime - 5000L > System.currentTimeMillis())) {
            return cachedToken;
        }
        return requestAuthToken();
    }

    /**
     * Gets a token and caches it in sCachedToken. Without the unified account the device signs in
     * to the auth token service with the id and password guid it was given at provisioning.
     */
    public final AuthToken requestAuthToken() throws IOException {
        AuthToken token;
        // With the unified account, the auth token url is never called.
        if (mUseCognito) {
            token = requestSessionToken();
        } else {
            AuthTokenRequest request = new AuthTokenRequest();
            request.user = DeviceSetting.DeviceId.getValue(mContext);
            // Both are DeviceSetting values outside INSTALL_SETTINGS, so an app reset clears them.
            request.password = DeviceSetting.DevicePasswordGuid.getValue(mContext);

            // Sent through RestClient directly, since this call cannot itself need a token.
            token = super.execute("POST", mContext.getString(StringResources.api_authtoken_url), null, getHeaders(mContext),
                    request, new RequestSerializer2<>(AuthTokenRequest.class), new ResponseParser<>(AuthToken.class));
        }

        // A locked or unknown account is answered without a token.
        if (token == null || TextUtils.isEmpty(token.authToken)) {
            // The status, when one was received, goes into the message so the cases can be told
            // apart.
            throw new ClientProtocolException("No auth token received, status: " + (token != null ? token.status : null));
        }
        // Only a token with text reaches the cache.
        sCachedToken = token;
        return token;
    }

    /**
     * The unified session's id token, refreshed by the session provider when it has expired.
     */
    public final AuthToken requestSessionToken() throws IOException {
        List<Header> sessionHeaders = new ArrayList<>(1);
        // The provider adds its session header to this list, and the id token is then read back
        // out of it.
        getSessionProvider().attachSessionHeader(sessionHeaders);

        AuthToken token = new AuthToken();
        token.authToken = HeaderUtils.getHeader(sessionHeaders.toArray(new Header[0]), "X-Renratro-IdToken");
        // If this is null, refreshAuthToken keeps reusing the token until a call is answered with
        // 401.
        token.expirationTime = UnifiedAccountSetting.IdTokenExpiration.getValue();
        token.accountId = DeviceSetting.AccountId.getValue(mContext);
        return token;
    }

    /**
     * Forgets the cached token and, with the unified account, the session's id token too, so the
     * next request gets a new one.
     */
    public final void discardAuthToken() throws IOException {
        sCachedToken = null;
        if (mUseCognito) {
            getSessionProvider().clearSession();
        }
    }

    public final UnifiedSessionProvider getSessionProvider() {
        // Looked up through the service locator on every call, by name, with mContext passed as
        // the Context argument.
        return ServiceLocator.getInstance().get("UnifiedSessionProvider", new Class[] { Context.class }, mContext);
    }

    /**
     * A copy of the headers with the token added, so the caller's list is not changed.
     */
    public final List<HttpHeader> withAuthorization(List<HttpHeader> headers, AuthToken token) {
        // A null header list is treated as empty.
        List<HttpHeader> result = headers != null ? new ArrayList<>(headers) : new ArrayList<HttpHeader>(1);
        result.add(new BasicHeader("Authorization", token.authToken));
        return result;
    }
}
