/*
 * Adds the configured API key, carrier and app name headers to requests, and attaches a session
 * header from the UnifiedSessionProvider found through ServiceLocator. execute adds those headers
 * and then goes through executeWithRetry, while executeRequest bypasses both and calls the base
 * execute directly. A 401 or 403 triggers exactly one retry with a fresh session, and a second
 * failure propagates to the caller. Error is the shared server error item used by the provisioning
 * response types.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;

import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.obfuscated.BaseRestClient;
import com.renratro.android.obfuscated.ConfigManager;
import com.renratro.android.obfuscated.Header;
import com.renratro.android.obfuscated.HeaderUtils;
import com.renratro.android.obfuscated.HttpResponseHandler;
import com.renratro.android.obfuscated.RequestSerializer;
import com.renratro.android.obfuscated.ServiceLocator;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnifiedRestClient extends BaseRestClient {


    public UnifiedRestClient(Context context) {
        super(context);
    }

    @Override
    public <TReq, TRes> TRes execute(String method, String address, String cookie, List<Header> headers, TReq requestObject, RequestSerializer<TReq> requestSerializer, HttpResponseHandler<TRes> responseHandler) throws IOException {
        // A null list is replaced so the headers and the session header have somewhere to go.
        if (headers == null) {
            headers = new ArrayList<Header>(1);
        }

        HeaderUtils.addHeader(headers, new BasicHeader("X-Renratro-ApiKey", ConfigManager.getInstance().getValue("UnifiedApiKey", String.class, null)));
        HeaderUtils.addHeader(headers, new BasicHeader("X-Renratro-CarrierId", ConfigManager.getInstance().getValue("UnifiedCarrierId", String.class, null)));
        HeaderUtils.addHeader(headers, new BasicHeader("X-Renratro-AppName", ConfigManager.getInstance().getValue("UnifiedAppName", String.class, null)));

        return executeWithRetry(method, address, cookie, headers, requestObject, requestSerializer, responseHandler);
    }

    /**
     * Calls the base execute rather than this class's override. That keeps the retry path from
     * looping back through execute and adding the identification headers again.
     */
    public final <TReq, TRes> TRes executeRequest(String method, String address, String cookie, List<Header> headers, TReq requestObject, RequestSerializer<TReq> requestSerializer, HttpResponseHandler<TRes> responseHandler) throws IOException {
        return super.execute(method, address, cookie, headers, requestObject, requestSerializer, responseHandler);
    }

    // On 401/403 the session is cleared, re-attached and the request is sent once more.
    public <TReq, TRes> TRes executeWithRetry(String method, String address, String cookie, List<Header> headers, TReq requestObject, RequestSerializer<TReq> requestSerializer, HttpResponseHandler<TRes> responseHandler) throws IOException {
        // Requests that need no session are sent once, with no retry.
        if (!requiresSession(address)) {
            return executeRequest(method, address, cookie, headers, requestObject, requestSerializer, responseHandler);
        }

        // The session header is attached to the same list the caller passed, so the caller's list
        // is modified.
        attachSession(headers);

        try {
            return executeRequest(method, address, cookie, headers, requestObject, requestSerializer, responseHandler);
        }
        catch (HttpStatusException ex) {
            if (ex.getStatus() == 401 || ex.getStatus() == 403) {
                clearSession();
                attachSession(headers);
                // The retry is not wrapped, so any failure on this second attempt, including
                // another 401 or 403, reaches the caller.
                return executeRequest(method, address, cookie, headers, requestObject, requestSerializer, responseHandler);
            }
            else {
                // Other status codes propagate unchanged.
                throw ex;
            }
        }
    }

    /**
     * Returns true for every address, so the early path in executeWithRetry is taken only if a
     * subclass overrides this.
     */
    public boolean requiresSession(String address) {
        return true;
    }

    public void attachSession(List<Header> headers) throws IOException {
        // The provider is looked up by name with a Context constructor signature and cast. A
        // registered object of another type fails with ClassCastException.
        UnifiedSessionProvider session = (UnifiedSessionProvider) ServiceLocator.getInstance().get("UnifiedSessionProvider", new Class[] { Context.class }, mContext);
        session.attachSessionHeader(headers);
    }

    public void clearSession() throws IOException {
        UnifiedSessionProvider session = (UnifiedSessionProvider) ServiceLocator.getInstance().get("UnifiedSessionProvider", new Class[] { Context.class }, mContext);
        session.clearSession();
    }

    /**
     * One server error entry with a numeric code and a message, shared by the response types in
     * UnifiedAccountRestClient.
     */
    public static final class Error implements Serializable {
        public static final long serialVersionUID = 3203065725608201931L;

        public int code;
        public String message;
    }


}
