/*
 * Receives a request's outcome: a typed result, an error, or cancellation.
 */
package com.renratro.android.obfuscated;

import com.facebook.FacebookException;

public interface RequestCallback2<RESULT>
{
    void onSuccess(RESULT result);
    void onError(FacebookException error);
    void onCancel();
}
