/*
 * Only overrides the HTTP method; handling of the URL and the body stays with OwnedNode.
 */
package com.renratro.android.obfuscated;

/**
 * DELETE request. It is an OwnedNode because some endpoints take the ids to delete as a body.
 */
public class DeleteRequest extends OwnedNode
{
	public DeleteRequest(String url)
	{
		super(url);
	}

	@Override
	public String getMethod()
	{
		return "DELETE";
	}
}
