/*
 * An IOException that can carry a numeric status and an arbitrary body object. Only the (status,
 * body) constructor sets them; every other constructor leaves status at 0 and body null.
 */
package com.renratro.android.lib.provisioning;

import java.io.IOException;

public class UnifiedAccountResetException extends IOException
{
	public static final long serialVersionUID = 3099525326999828178L;

	public int mStatus;
	public Object mBody;

	public UnifiedAccountResetException()
	{
	}

	@SuppressWarnings("unchecked")
	public <T> T getBody()
	{
		// The cast is unchecked, so a type mismatch shows up as a ClassCastException at the
		// caller's assignment, not inside this method.
		return (T)mBody;
	}

	public int getStatus()
	{
		return mStatus;
	}

	public UnifiedAccountResetException(String message)
	{
		super(message);
	}

	public UnifiedAccountResetException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UnifiedAccountResetException(Throwable cause)
	{
		// Uses the cause's toString as the message, or a null message when cause is null.
		super((cause == null ? null : cause.toString()), cause);
	}

	public UnifiedAccountResetException(int status, Object body)
	{
		super("Invalid status code received from server: " + status);
		mStatus = status;
		mBody = body;
	}
}
