/*
 * A plain holder for an ID service reply: four public string fields and no logic, so callers
 * compare code as text.
 */
package com.renratro.android.home.account.model;

/**
 * Reply of the ID service. code is "valid", "invalid" or "max-attempts"; the tokens come with a
 * valid email code. A code request is answered with the transactionId that the code is later
 * checked against.
 */
public class RenratroIdCallResponse
{
    public String code;
    public String transactionId;
    public String accessToken;
    public String refreshToken;
}
