package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

public class SsoParams {

	public String path;
	public String label;
	public String mimeType;

	/**
	 * Final and created empty, so extras is never null.
	 */
	public final Map<String, Object> extras = new HashMap<>(0);

	public SsoParams() {
		new HashMap<>(0);
	}
}
