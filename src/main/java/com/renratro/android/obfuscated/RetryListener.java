/*
 * Callback interface whose single onRetry method receives an HttpRetry.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.http.retry.HttpRetry;

public interface RetryListener
{
	void onRetry(HttpRetry retry);
}
