/*
 * Implements Glide's Headers as a fixed map from header name to a list of values. On first
 * request, each name's values are flattened into one comma-joined string. getHeaders builds that
 * flat map once with double-checked locking and returns the same unmodifiable map from then on.
 * HeadersBuilder starts from a default map holding a User-Agent taken from the sanitized
 * http.agent system property. StringHeader supplies fixed values for that map.
 */
package com.renratro.android.obfuscated;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.model.Headers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LazyHeaders implements Headers {
    public final Map<String, List<HeaderValue>> headers;
    public volatile Map<String, String> cachedHeaders;

    public LazyHeaders(Map<String, List<HeaderValue>> headers) {
        // unmodifiableMap wraps the caller's map without copying it. Later changes to that map
        // show up here, but not in a cachedHeaders map that has already been built.
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The volatile field lets threads skip the lock once the map exists. The second check
        // inside the lock stops two threads from both building it.
        if (cachedHeaders == null) {
            synchronized (this) {
                if (cachedHeaders == null) {
                    cachedHeaders = Collections.unmodifiableMap(buildHeaderMap());
                }
            }
        }

        return cachedHeaders;
    }

    public final Map<String, String> buildHeaderMap() {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, List<HeaderValue>> entry : headers.entrySet()) {
            String value = joinValues(entry.getValue());
            // A header name whose joined value is empty is left out entirely.
            if (!TextUtils.isEmpty(value)) {
                result.put(entry.getKey(), value);
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LazyHeaders) {
            LazyHeaders other = (LazyHeaders) o;
            // Equality and hashCode use only the source headers, never the cached map.
            return headers.equals(other.headers);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }

    @Override
    public String toString() {
        return "LazyHeaders{"
                + "headers=" + headers
                + '}';
    }

    @NonNull
    public final String joinValues(@NonNull List<HeaderValue> values) {
        StringBuilder sb = new StringBuilder();
        // Empty values are skipped. For the values a, empty and b, the loop appends a, then a
        // comma, skips the empty value, then appends b, giving a,b.
        for (int i = 0, size = values.size(); i < size; i++) {
            String value = values.get(i).getValue();
            if (!TextUtils.isEmpty(value)) {
                sb.append(value);
                if (i != values.size() - 1) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    public static final class HeadersBuilder {
        /**
         * Sanitized value of the http.agent system property.
         */
        public static final String USER_AGENT = getSanitizedUserAgent();

        /**
         * Declared after USER_AGENT, so static initialization has already set USER_AGENT by the
         * time getDefaultHeaders reads it.
         */
        public static final Map<String, List<HeaderValue>> DEFAULT_HEADERS = getDefaultHeaders();

        private static Map<String, List<HeaderValue>> getDefaultHeaders() {
            Map<String, List<HeaderValue>> result = new HashMap<String, List<HeaderValue>>(2);

            if (!TextUtils.isEmpty(USER_AGENT)) {
                result.put("User-Agent", Collections.<HeaderValue>singletonList(new StringHeader(USER_AGENT)));
            }

            return Collections.unmodifiableMap(result);
        }

        // Replaces control and non-ASCII characters with '?'.
        @VisibleForTesting
        public static String getSanitizedUserAgent() {
            String defaultUserAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(defaultUserAgent))
                return defaultUserAgent;

            final int length = defaultUserAgent.length();
            StringBuilder sb = new StringBuilder(defaultUserAgent.length());
            for (int i = 0; i < length; i++) {
                char c = defaultUserAgent.charAt(i);
                // Keeps tab and printable ASCII from space through tilde. For example, a, é, b
                // becomes a?b.
                if ((c > '\u001F' || c == '\t') && c < '\u007F') {
                    sb.append(c);
                } else {
                    sb.append('?');
                }
            }
            return sb.toString();
        }

        /**
         * Starts as the shared unmodifiable default map; build wraps whatever map this field holds
         * at that moment.
         */
        public Map<String, List<HeaderValue>> headers = DEFAULT_HEADERS;

        public LazyHeaders build() {
            return new LazyHeaders(headers);
        }
    }

    public static final class StringHeader implements HeaderValue {
        @NonNull
        public final String value;

        public StringHeader(@NonNull String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof StringHeader) {
                StringHeader other = (StringHeader) o;
                return value.equals(other.value);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "StringHeaderFactory{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }
}
