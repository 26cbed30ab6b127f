/*
 * HTTP request for a URL whose method is always "GET".
 */
package com.renratro.android.obfuscated;

public class GetRequest extends HttpRequest {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	public String getMethod() {
		return "GET";
	}
}
