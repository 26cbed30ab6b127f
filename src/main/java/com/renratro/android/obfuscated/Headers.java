package com.renratro.android.obfuscated;

import java.util.Map;

/**
 * Headers sent with an image url; GlideUrl keeps them as part of its cache key.
 */
public interface Headers {

    /**
     * Only the User-Agent taken from the http.agent property, when there is one.
     */
    Headers DEFAULT = new LazyHeaders.HeadersBuilder().build();

    /**
     * Header names mapped to their values, with several values of one header joined by commas.
     */
    Map<String, String> getHeaders();
}
