/*
 * Only fixes the method name to PUT; the url and body handling come from OwnedNode.
 */
package com.renratro.android.obfuscated;

/**
 * PUT request; as an OwnedNode it can carry a body set by the REST client.
 */
public class PutRequest extends OwnedNode
{
	public PutRequest(String url)
	{
		super(url);
	}

	@Override
	public String getMethod()
	{
		return "PUT";
	}
}
