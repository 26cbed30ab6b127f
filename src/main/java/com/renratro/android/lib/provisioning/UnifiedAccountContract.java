/*
 * Serializable holder of two public string fields, type and soc, with no behavior.
 */
package com.renratro.android.lib.provisioning;

import java.io.Serializable;

public class UnifiedAccountContract implements Serializable
{
	public static final long serialVersionUID = -1733453273065090449L;

	public String type;
	public String soc;
}
