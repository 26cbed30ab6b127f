package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder; the four maps are final and start empty, so callers fill them instead of replacing
 * them.
 */
public class AuthenticateParams {
    public String category;
    public String subtype;
    public String suffix;
    public String folder;
    public String prefix;
    public String mimeType;
    public final Map<String, Object> attributes = new HashMap<>(0);
    public final Map<String, Object> options = new HashMap<>(0);
    public final Map<String, Object> metadata = new HashMap<>(0);
    public final Map<String, Object> extras = new HashMap<>(0);
}
