/*
 * Contract for building a ResultCallbackContract from a Context and result callback.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ResourceFactory
{
	@NonNull
	ResultCallbackContract create(@NonNull Context context, @NonNull ResultCallbackContract.ResultCallback callback);
}
