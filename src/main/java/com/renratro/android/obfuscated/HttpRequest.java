/*
 * Carries what the executor needs to send one request; subclasses supply only the method name, and
 * callers add headers and adjust the connection config before executing.
 */
package com.renratro.android.obfuscated;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request for HttpRequestExecutor: url, method, headers in the order added, and the
 * settings its connection is opened with. Requests that carry a body extend OwnedNode.
 */
public abstract class HttpRequest {

    public final String url;
    /**
     * Unlike HeaderUtils.addHeader, nothing here removes an earlier header of the same name.
     */
    public final List<Header> headers = new ArrayList<>();
    /**
     * Each request owns its config, so HttpClient's key pinning flag applies to this request only.
     */
    public final ConnectionFactory.Config connectionConfig = new ConnectionFactory.Config();

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * The upper-case method name, such as "GET".
     */
    public abstract String getMethod();

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * Adds a header; a name added twice is sent twice.
     */
    public void addHeader(Header header) {
        headers.add(header);
    }

    public ConnectionFactory.Config getConnectionConfig() {
        return connectionConfig;
    }
}
