/*
 * Builds HTTP requests and runs them through an HttpClient. Each verb helper calls execute, which
 * has createHttpRequest append the query, pick the request class for the method, attach any body
 * and add headers. execute then passes the request, the response handler and the use_key_pin
 * resource flag to the executor.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class RestClient
{
	public final Context mContext;
	public HttpClient mHttpExecutor;

	public RestClient(Context context)
	{
		this(context, new HttpClient());
	}

	public RestClient(Context context, HttpClient httpExecutor)
	{
		// Keeps only the application context, so the client does not hold on to whatever context
		// was passed in.
		mContext = context.getApplicationContext();
		mHttpExecutor = httpExecutor;
	}


	private <T> HttpRequest createHttpRequest(String method, String url, String query, List<HttpHeader> extraHeader, T postbody, RequestSerializer<T> postbodyserializer) throws IOException
	{
		HttpRequest request;

		// Example: url "/x?a=1" with query "b=2" becomes "/x?a=1&b=2", while "/x" becomes
		// "/x?b=2". The query is appended as given, with no encoding.
		if (query != null)
		{
			// Check if query already exist in our Uri. Need to use appropriate separate '?' or '&'
			Uri uri = Uri.parse(url);
			String separator = uri.getQuery() == null ? "?" : "&";

			// Add query
			url = String.format(Locale.US, "%s%s%s", url, separator, query);
		}

		// Method names match case-sensitively; "get" or any other unlisted value throws
		// IllegalArgumentException.
		switch (method)
		{
			case "GET":
				request = new GetRequest(url);
				break;
			case "POST":
				request = new PostRequest(url);
				break;
			case "PUT":
				request = new PutRequest(url);
				break;
			case "DELETE":
				request = new DeleteRequest(url);
				break;
			case "PATCH":
				request = new PatchRequest(url);
				break;
			default:
				throw new IllegalArgumentException("Unexpected HttpMethod: " + method);
		}

		// Only OwnedNode requests get a body, and PatchRequest is one; for a request that is not
		// an OwnedNode, the postbody is dropped.
		if (request instanceof OwnedNode)
		{
			// A body that has no serializer and is not a String sets no body at all.
			if (postbody != null)
			{
				if (postbodyserializer != null)  // A serializer takes precedence over object types
				{
					((OwnedNode) request).setOwner(new SerializedBody<>(postbody, postbodyserializer));
				}
				else if (postbody instanceof String)
				{
					OwnedNode requestWithOwner = (OwnedNode) request;
					String postbodystring = (String) postbody;
					try
					{
						requestWithOwner.setOwner(new TextBody(postbodystring));
					}
					catch (UnsupportedEncodingException e)
					{
						// If TextBody reports an unsupported encoding, the string is sent as bytes
						// in the platform default charset instead.
						requestWithOwner.setOwner(new ByteArrayContent(postbodystring.getBytes()));
					}
				}
			}
		}

		// Add extra headers
		if (extraHeader != null)
		{
			for (HttpHeader pair : extraHeader)
			{
				request.addHeader(pair);
			}
		}

		return request;
	}

	public <TReq, TRes> TRes execute(String method, String url, String query, List<HttpHeader> extraHeader, TReq postbody, RequestSerializer<TReq> postbodyserializer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		HttpRequest request = createHttpRequest(method, url, query, extraHeader, postbody, postbodyserializer);

		// The pinning flag is read from resources on every call, not cached in the client.
		boolean useKeyPin = mContext.getResources().getBoolean(BoolResources.use_key_pin);

		return mHttpExecutor.execute(request, responseHandler, useKeyPin);
	}

	public <TRes> TRes get(String url, String query, List<HttpHeader> extraHeader, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("GET", url, query, extraHeader, null, null, responseHandler);
	}

	public <TReq, TRes> TRes post(String url, String query, List<HttpHeader> extraHeader, TReq postbody, RequestSerializer<TReq> postbodyserializer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("POST", url, query, extraHeader, postbody, postbodyserializer, responseHandler);
	}

	public <TReq, TRes> TRes put(String url, String query, List<HttpHeader> extraHeader, TReq postbody, RequestSerializer<TReq> postbodyserializer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("PUT", url, query, extraHeader, postbody, postbodyserializer, responseHandler);
	}

	public <TReq, TRes> TRes delete(String url, String query, List<HttpHeader> extraHeader, TReq postbody, RequestSerializer<TReq> postbodyserializer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("DELETE", url, query, extraHeader, postbody, postbodyserializer, responseHandler);
	}

	public <TReq, TRes> TRes patch(String url, String query, List<HttpHeader> extraHeader, TReq postbody, RequestSerializer<TReq> postbodyserializer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("PATCH", url, query, extraHeader, postbody, postbodyserializer, responseHandler);
	}

	/**
	 * Shorthand for a DELETE with no query and no body.
	 */
	public <TRes> TRes delete(String url, List<HttpHeader> extraHeader, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("DELETE", url, null, extraHeader, null, null, responseHandler);
	}
}
