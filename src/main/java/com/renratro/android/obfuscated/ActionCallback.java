package com.renratro.android.obfuscated;

/**
 * Callback for executing an action.
 */
public interface ActionCallback {

    /**
     * Called to execute action.
     */
    void perform();
}
