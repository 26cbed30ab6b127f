/*
 * Gives an OwnedNode request the PATCH method, so RestClient can attach a body to it.
 */
package com.renratro.android.obfuscated;

public class PatchRequest extends OwnedNode
{
	public PatchRequest(String url)
	{
		super(url);
	}

	@Override
	public String getMethod()
	{
		return "PATCH";
	}
}
