package com.renratro.android.obfuscated;

/**
 * Signs another app in with this app's account. SingleSignOnService looks the provider up under
 * "UnifiedSingleSignOnProvider" and hands it each request that comes in through its binder.
 */
public interface SingleSignOnProvider {

    /**
     * Runs on a binder thread of the service.
     *
     * @param instanceId the id the calling app's installation identifies itself with
     * @return the result for the calling app; never null
     */
    AuthResult authenticate(String instanceId);
}
