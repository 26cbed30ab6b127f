/*
 * Only changes the HTTP method to POST; the URL and all else come from OwnedNode.
 */
package com.renratro.android.obfuscated;

/**
 * POST request; as an OwnedNode it can carry a body set by the REST client.
 */
public class PostRequest extends OwnedNode
{
	public PostRequest(String url)
	{
		super(url);
	}

	@Override
	public String getMethod()
	{
		return "POST";
	}
}
