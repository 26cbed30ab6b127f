/*
 * Constants only, with no fields or methods, naming which provisioning call a request is for.
 */
package com.renratro.android.home.account.model;

/**
 * The provisioning calls; each has its own endpoint, except OtpRequest and PasswordReset, which
 * share one and differ by the request's codeType.
 */
public enum ProvisionRequestType
{
    Provision,
    ProvisionFb,
    SignUp,
    SignIn,
    OtpValidate,
    OtpRequest,
    PasswordReset
}
