package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * Told when a session refresh reports that the unified account's contract has changed. An app
 * that reacts to contract changes registers one under "UnifiedAccountContractHandler" in the
 * ServiceLocator; without one the updates are ignored.
 */
public interface ContractUpdateHandler {

    /**
     * Called on the thread that refreshed the session, with the contract's update time as the
     * server sent it.
     */
    void handle(Context context, String updatedTime);
}
