/*
 * Turns a method name, address, optional query, headers and body into one request and hands it to
 * the executor along with the response handler. performRequest is the POST shortcut. The method
 * string picks the request class, and the body is attached only to requests that are an OwnedNode.
 * Whatever the executor returns, or the IOException it throws, passes straight back to the caller.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * REST client of the account library: builds a request from an upper-case method name and sends
 * it through HttpRequestExecutor. Subclasses add their headers by overriding execute.
 */
public class BaseRestClient {

    public final Context mContext;
    public final HttpRequestExecutor mHttpExecutor;

    public BaseRestClient(Context context) {
        this(context, new HttpRequestExecutor());
    }

    public BaseRestClient(Context context, HttpRequestExecutor executor) {
        // Keeps the application context so a passed Activity is not retained.
        mContext = context.getApplicationContext();
        mHttpExecutor = executor;
    }

    /**
     * Sends one request. The query, when given, is appended to the address; the request object is
     * sent as the body only when a serializer is given; headers go out in list order.
     */
    public <TReq, TRes> TRes execute(String method, String address, String query, List<Header> headers, TReq requestObject, RequestSerializer<TReq> requestSerializer, HttpResponseHandler<TRes> responseHandler) throws IOException {
        if (query != null) {
            // The separator depends on whether the address already has a query: "/a?x=1" with
            // query "y=2" becomes "/a?x=1&y=2", while "/a" becomes "/a?y=2". The query is appended
            // as given, without encoding.
            String separator = Uri.parse(address).getQuery() == null ? "?" : "&";
            address = String.format(Locale.US, "%s%s%s", address, separator, query);
        }

        HttpRequest request;
        // Names are matched exactly, so a lower-case "get" throws IllegalArgumentException before
        // anything is sent.
        switch (method) {
            case "GET":
                request = new GetRequest(address);
                break;
            case "POST":
                request = new PostRequest(address);
                break;
            case "PUT":
                request = new PutRequest(address);
                break;
            case "DELETE":
                request = new DeleteRequest(address);
                break;
            case "PATCH":
                request = new PatchRequest(address);
                break;
            default:
                throw new IllegalArgumentException("Unexpected HttpMethod: " + method);
        }

        // A body is attached only when the request type accepts one and both the object and its
        // serializer are present; otherwise requestObject is silently dropped.
        if (request instanceof OwnedNode && requestObject != null && requestSerializer != null) {
            ((OwnedNode) request).setOwner(new SerializedBody<>(requestObject, requestSerializer));
        }

        // Null headers means none are added.
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }

        return mHttpExecutor.execute(request, responseHandler);
    }

    /**
     * POSTs the request object. It goes through execute, so a subclass's headers are added too.
     */
    public <TReq, TRes> TRes performRequest(String address, String query, List<Header> headers, TReq requestObject, RequestSerializer<TReq> requestSerializer, HttpResponseHandler<TRes> responseHandler) throws IOException {
        return execute("POST", address, query, headers, requestObject, requestSerializer, responseHandler);
    }
}
