package com.renratro.android.home.common;

/**
 * Why the app's account data is being reset. Reset handlers get it with the reset, and log it; a
 * null reason means the caller did not say.
 */
public enum ApplicationResetReason
{
    /**
     * A new account is about to be created on this device, so nothing of an earlier one may
     * remain.
     */
    SignUp,

    /**
     * The "resetapp" command of a push message asked for it.
     */
    RemoteCommand
}
