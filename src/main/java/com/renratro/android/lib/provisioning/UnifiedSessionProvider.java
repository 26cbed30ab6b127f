/*
 * Keeps a session id token in UnifiedAccountSetting and adds it as a request header. When the
 * stored token is empty or expired, it first fetches a new one from the configured refresh URL.
 * attachSessionHeader is the entry point: under a class-wide monitor and a lock on a cache file it
 * checks the stored token, calls requestSession when needed, stores the returned tokens and
 * account id, then passes any contract update on. requestSession builds the nested request from
 * stored identifiers, reads tokens from response headers and the account from the JSON body. A
 * failed refresh clears the stored id token, so the next call tries again.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.util.UtcDateFormat;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.BaseRestClient;
import com.renratro.android.obfuscated.ConfigManager;
import com.renratro.android.obfuscated.ConnectivityUtils;
import com.renratro.android.obfuscated.ContractUpdateHandler;
import com.renratro.android.obfuscated.GsonProvider;
import com.renratro.android.obfuscated.Header;
import com.renratro.android.obfuscated.HeaderUtils;
import com.renratro.android.obfuscated.HttpResponse;
import com.renratro.android.obfuscated.IoUtils;
import com.renratro.android.obfuscated.JsonRequest;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SessionFileLock;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Obtains a valid session and stores it in UnifiedAccountSetting.
 */
public class UnifiedSessionProvider {
    public static final Logger LOG = LoggerFactory.getLogger(UnifiedSessionProvider.class);

    /**
     * Used for the cache directory, the auto-time check, the REST client and the contract handler.
     */
    public final Context context;

    public UnifiedSessionProvider(Context context) {
        this.context = context;
    }

    /**
     * Adds the X-Renratro-IdToken header to headers, refreshing the session first if needed. A 401
     * or 403 ends in UnifiedAccountResetException; other failures are rethrown after the stored id
     * token is cleared.
     */
    public void attachSessionHeader(List<Header> headers) throws IOException {
        // The class monitor serializes every instance in the process, and the file lock below adds
        // a second lock on a cache-directory file. Only one caller refreshes at a time, and later
        // callers find the newly stored token.
        synchronized (UnifiedSessionProvider.class) {
            SessionFileLock sessionFileLock = null;
            try {
                File lockFile = new File(context.getCacheDir(), "unified_account.session");
                sessionFileLock = new SessionFileLock(lockFile);

                sessionFileLock.lock();

                // Get the id token
                String idToken = (String) UnifiedAccountSetting.IdToken.getValue();
                // Expiration is in epoch milliseconds. A token expiring at exactly the current
                // millisecond counts as expired, because the test below uses <=.
                long idTokenExpiration = (Long) UnifiedAccountSetting.IdTokenExpiration.getValue();

                // Get a new one if it is missing or expired
                if (TextUtils.isEmpty(idToken) || idTokenExpiration <= System.currentTimeMillis()) {
                    //  requestSession can fail for two main reasons:
                    //  1. tokens have expired and need to be reset
                    //  2. device time is not up-to-date (the request is sent with an expired auth token)
                    try {
                        SessionResponse sessionResponse = requestSession();

                        idToken = sessionResponse.idToken;
                        idTokenExpiration = sessionResponse.idTokenExpiration;

                        // The fresh token is checked again. For example, an expiry of 10:00 read
                        // while the device time says 10:05 fails here, which is why the message
                        // points at automatic time.
                        if (TextUtils.isEmpty(idToken) || idTokenExpiration <= System.currentTimeMillis()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Session is invalid or has expired.");
                            if(!ConnectivityUtils.isAutoTimeEnabled(context)){
                                sb.append(" Possible reason: Automatic-Network-Time has been disabled.");
                                sb.append(" The current device time might be manually set.");
                            }
                            throw new IllegalStateException(sb.toString());
                        }

                        // Stored only after the check above passes, so an invalid response never
                        // replaces the previous tokens; the IllegalStateException lands in the
                        // catch below.
                        UnifiedAccountSetting.IdToken.setValue(sessionResponse.idToken);
                        UnifiedAccountSetting.IdTokenExpiration.setValue(sessionResponse.idTokenExpiration);
                        UnifiedAccountSetting.RefreshToken.setValue(sessionResponse.refreshToken);
                        UnifiedAccountSetting.RefreshTokenExpiration.setValue(sessionResponse.refreshTokenExpiration);
                        // A response without an account keeps the stored account id.
                        if (sessionResponse.account != null) {
                            UnifiedAccountSetting.AccountId.setValue(sessionResponse.account.accountId);
                        }

                        // Contract handling errors are logged and swallowed, so a valid session is
                        // still used.
                        try {
                            handleContractUpdate(sessionResponse);
                        } catch (Exception e) {
                            LOG.error("Unable to handle contract update", e);
                        }

                    } catch (Exception e) {
                        // Clearing the id token and zeroing its expiry makes the next call request
                        // a session again; the refresh token is left as it was.
                        UnifiedAccountSetting.IdToken.setValue(null);
                        UnifiedAccountSetting.IdTokenExpiration.setValue(0L);

                        if (e instanceof HttpStatusException) {
                            HttpStatusException httpStatusException = (HttpStatusException) e;
                            int statusCode = httpStatusException.getStatus();
                            // requestSession rethrows HTTP errors with a parsed SessionResponse as
                            // the body, which is what this cast relies on.
                            SessionResponse sessionResponse = (SessionResponse) httpStatusException.getBody();

                            switch (statusCode) {
                                case 401: // Unauthorized
                                case 403: // Forbidden
                                    // onSessionExpired runs later on the main thread, while the
                                    // reset exception reaches the caller right away.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onSessionExpired();
                                        }
                                    });

                                    throw new UnifiedAccountResetException(statusCode, sessionResponse);
                                default:
                                    break;
                            }
                        }

                        // Any other status code or exception type reaches the caller unchanged.
                        throw e;
                    }
                }

                // Reached with either the stored token or the freshly checked one.
                HeaderUtils.addHeader(headers, new BasicHeader("X-Renratro-IdToken", idToken));
            }
            finally {
                // Releases the file lock on both success and failure.
                IoUtils.closeQuietly(sessionFileLock);
            }
        }
    }

    /**
     * Forgets the id token the same way the failure path does, so the next attachSessionHeader
     * requests a new session. The refresh token and account id are kept.
     */
    public void clearSession() throws IOException {
        UnifiedAccountSetting.IdToken.setValue(null);
        UnifiedAccountSetting.IdTokenExpiration.setValue(0L);
    }

    /**
     * Called on the main thread when the session request is rejected with 401 or 403.
     */
    public void onSessionExpired() {
    }

    /**
     * Sends one authenticate-refresh request, with blocking retries, carrying app identity headers
     * from ConfigManager and the stored refresh token. The token fields of the result come from
     * response headers. An HTTP error is rethrown as HttpStatusException with the parsed error
     * body.
     */
    public final SessionResponse requestSession() throws IOException {
        List<Header> headers = new ArrayList<>();

        // Application
        headers.add(new BasicHeader("X-Renratro-ApiKey", ConfigManager.getInstance().getValue("UnifiedApiKey", String.class, null)));
        headers.add(new BasicHeader("X-Renratro-CarrierId", ConfigManager.getInstance().getValue("UnifiedCarrierId", String.class, null)));
        headers.add(new BasicHeader("X-Renratro-AppName", ConfigManager.getInstance().getValue("UnifiedAppName", String.class, null)));

        // Refresh token
        headers.add(new BasicHeader("X-Renratro-RefreshToken", (String) UnifiedAccountSetting.RefreshToken.getValue()));

        // Request
        Application application = new Application();
        // The body nests account, customer, asset and application, each filled from its stored id,
        // so the server gets the whole chain in one request.
        application.applicationId = (String) UnifiedAccountSetting.ApplicationId.getValue();

        Asset asset = new Asset();
        asset.assetId = (String) UnifiedAccountSetting.AssetId.getValue();
        asset.application = application;

        Customer customer = new Customer();
        customer.customerId = (String) UnifiedAccountSetting.CustomerId.getValue();
        customer.asset = asset;

        Account account = new Account();
        account.accountId = (String) UnifiedAccountSetting.AccountId.getValue();
        account.customer = customer;

        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;

        // HTTP Request
        JsonRequest<AuthenticateRequest> jsonRequest = new JsonRequest<>();
        jsonRequest.requestClass = AuthenticateRequest.class;
        jsonRequest.gson = GsonProvider.createGsonBuilder().create();

        // URL
        String url = ConfigManager.getInstance().getValue("UnifiedAuthenticateRefreshUrl", String.class, null);

        // Retry options
        HttpResponse httpResponse = new HttpResponse();
        // Retries block the calling thread, using a 5000 ms blocking retry delay with a 0.25
        // randomization factor.
        HttpRetryStrategy.Builder retryStrategyBuilder = new HttpRetryStrategy.Builder();
        retryStrategyBuilder.setBlockingRetry(true);
        retryStrategyBuilder.setBlockingRetryDelay(5000L);
        retryStrategyBuilder.setRandomizationFactor(0.25);
        httpResponse.retryStrategy = retryStrategyBuilder.build();

        BaseRestClient restClient = new BaseRestClient(context);

        // HTTP Response or exception
        try {
            HttpResponse.Result response = restClient.performRequest(url, null, headers, request, jsonRequest, httpResponse);

            UtcDateFormat dateFormat = new UtcDateFormat();

            String idToken = HeaderUtils.getHeader(response.headers, "X-Renratro-IdToken");
            // Expiry headers are date strings parsed as UTC into epoch milliseconds, the unit that
            // attachSessionHeader compares with System.currentTimeMillis().
            long idTokenExpiration = dateFormat.parse(HeaderUtils.getHeader(response.headers, "X-Renratro-IdTokenExpires")).getTime();
            String refreshToken = HeaderUtils.getHeader(response.headers, "X-Renratro-RefreshToken");
            long refreshTokenExpiration = dateFormat.parse(HeaderUtils.getHeader(response.headers, "X-Renratro-RefreshTokenExpires")).getTime();

            // The JSON body supplies account and errors; the four token fields are then
            // overwritten from the headers.
            SessionResponse sessionResponse = parseSessionResponse(response);
            sessionResponse.idToken = idToken;
            sessionResponse.idTokenExpiration = idTokenExpiration;
            sessionResponse.refreshToken = refreshToken;
            sessionResponse.refreshTokenExpiration = refreshTokenExpiration;
            return sessionResponse;
        }
        catch (HttpStatusException e) {
            // Here the exception body is the raw Result. It is replaced by a parsed
            // SessionResponse under the same status code.
            HttpResponse.Result httpErrorResponse = (HttpResponse.Result) e.getBody();
            SessionResponse sessionErrorResponse = parseSessionResponse(httpErrorResponse);
            throw new HttpStatusException(httpErrorResponse.statusCode, sessionErrorResponse);
        }
    }

    /**
     * Passes the contract's updatedTime to the handler registered as
     * UnifiedAccountContractHandler. Returns without action when the account, contract or handler
     * is missing, or updatedTime is empty.
     */
    public final void handleContractUpdate(SessionResponse sessionResponse){
        if( sessionResponse.account == null )
            return;

        SessionResponse.Contract contract = sessionResponse.account.contract;
        if( contract == null )
            return;

        ContractUpdateHandler contractHandler = (ContractUpdateHandler) ServiceLocator.getInstance().getOptional("UnifiedAccountContractHandler");
        if( contractHandler == null ){
            return;
        }

        if( !TextUtils.isEmpty(contract.updatedTime) ){
            contractHandler.handle(context, contract.updatedTime);
        }
    }

    public final SessionResponse parseSessionResponse(HttpResponse.Result response) {
        // new String(byte[]) decodes with the platform default charset.
        String json = new String(response.content);
        return GsonProvider.createGsonBuilder().create().fromJson(json,SessionResponse.class);
    }

    // Entities
    public static class Application implements Serializable {
        public static final long serialVersionUID = -6501355566423705989L;

        public String applicationId;
    }

    public static class Asset implements Serializable {
        public static final long serialVersionUID = -2247200104530752802L;

        public String assetId;
        public Application application;
    }

    public static class Customer implements Serializable {
        public static final long serialVersionUID = 5386651616656890582L;

        public String customerId;
        public Asset asset;
    }

    public static class Account implements Serializable {
        public static final long serialVersionUID = 2403189159850672078L;

        public String accountId;
        public Customer customer;
    }

    /**
     * Top of the JSON body posted by requestSession; the chain below it carries only ids.
     */
    public static final class AuthenticateRequest implements Serializable {
        public static final long serialVersionUID = -3435378661709073076L;

        public Account account;
    }

    public static final class SessionResponse implements Serializable {
        public static final long serialVersionUID = -3574090806947028861L;

        public String idToken;
        /**
         * Epoch milliseconds, taken from the X-Renratro-IdTokenExpires header rather than the
         * body.
         */
        public long idTokenExpiration;
        public String refreshToken;
        public long refreshTokenExpiration;
        public Account account;
        public UnifiedRestClient.Error[] errors;

        /**
         * Unlike the request-side Account, this one carries the contract read by
         * handleContractUpdate.
         */
        public static class Account implements Serializable {
            public static final long serialVersionUID = -130566357199013294L;

            public String accountId;
            public Contract contract;
        }

        public static final class Contract implements Serializable {
            public static final long serialVersionUID = -3312047013260803937L;

            public String updatedTime;
        }
    }
}
