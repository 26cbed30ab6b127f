package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.renratro.android.lib.common.http.retry.HttpRetry;

/**
 * Replays a stored request when its retry is due. A strategy names its processor, and
 * HttpRetryService looks that name up in the ServiceLocator; a retry whose processor is not
 * registered is dropped.
 */
public interface HttpRetryProcessor {

    /**
     * Runs on HttpRetryService's thread. The processor sends the request again with a response
     * handler whose getRetry returns this retry, so that HttpRequestExecutor cancels it on success
     * and reschedules or cancels it on failure. The strategy's extras carry whatever the
     * processor needs to rebuild the request.
     */
    void process(@NonNull HttpRetry retry);
}
