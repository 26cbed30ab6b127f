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

	/**
	 * For an "SSO" request: the email address and password of a new account, or neither when the
	 * sign-on relies on the ids already stored. The extras go with the application.
	 */
	public String identification;
	public String password;

	/**
	 * Token of a sign-on handed over by another app, and the push sender id of this one.
	 */
	public String handshakeToken;
	public String senderId;

	public SsoParams() {
		new HashMap<>(0);
	}
}
