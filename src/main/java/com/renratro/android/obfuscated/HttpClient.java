/*
 * Lets each call choose key pinning by setting it on the request's connection config just before
 * executing.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

/**
 * The executor RestClient sends through: HttpRequestExecutor with key pinning chosen per call.
 */
public class HttpClient extends HttpRequestExecutor
{
	public <T> T execute(HttpRequest request, HttpResponseHandler<T> responseHandler, boolean useKeyPin) throws IOException
	{
		// The flag stays on the request, so a reused request keeps the last choice.
		request.getConnectionConfig().keyPinning = useKeyPin;
		return execute(request, responseHandler);
	}
}
