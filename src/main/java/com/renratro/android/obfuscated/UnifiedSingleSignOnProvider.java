/*
 * Answers another app's sign-in request with the account signed in here. authenticate checks the
 * instance id, then the stored account id, refresh token and expiry, then the configured SSO key.
 * Only then does it build an OK result with the account and customer ids and a token from
 * createHandshakeToken. Every failed check returns a new result holding only a status, so no ids
 * or token leave with it. Nothing is kept between calls; the state comes from
 * UnifiedAccountSetting and ConfigManager.
 */
package com.renratro.android.obfuscated;

import android.text.TextUtils;
import android.util.Base64;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single sign-on with the unified account: another app of the same account server asks, through
 * SingleSignOnService, to be signed in to the account signed in here. The answer carries the
 * account's ids and a handshake token signed with the SSO key (CognitoConfig), which the other
 * app sends with its "SSO" authentication for the server to check.
 * <p>
 * The application registers this class under "UnifiedSingleSignOnProvider" only while the
 * unified account is switched on; the service creates an instance per call, with the
 * no-argument constructor.
 */
public class UnifiedSingleSignOnProvider implements SingleSignOnProvider {

    public static final Logger logger = LoggerFactory.getLogger(UnifiedSingleSignOnProvider.class);

    public UnifiedSingleSignOnProvider() {
    }

    /**
     * Answers STATUS_NOT_SIGNED_IN while no account is signed in, or once its refresh token has
     * expired, since the account would have to sign in again itself. STATUS_FAILED is for an
     * empty instance id, a missing SSO key, or a token that could not be signed.
     */
    @Override
    public AuthResult authenticate(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            logger.warn("SSO... Request without an instance id refused.");
            return new AuthResult(AuthResult.STATUS_FAILED);
        }

        String accountId = UnifiedAccountSetting.AccountId.getValue();
        String refreshToken = UnifiedAccountSetting.RefreshToken.getValue();
        long refreshTokenExpiration = (Long) UnifiedAccountSetting.RefreshTokenExpiration.getValue();
        // One clock reading serves both the expiry check and the token's issue time.
        long now = System.currentTimeMillis();
        // An expiry equal to now already counts as expired: with now at 1000, an expiration of
        // 1000 gives NOT_SIGNED_IN.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(refreshToken) || refreshTokenExpiration <= now) {
            logger.info("SSO... No signed-in account to share with instance %s", instanceId);
            return new AuthResult(AuthResult.STATUS_NOT_SIGNED_IN);
        }

        // Read on every call, so a changed config applies to the next request.
        String ssoKey = ConfigManager.getInstance().getValue(CognitoConfig.SSO_KEY, String.class, null);
        if (TextUtils.isEmpty(ssoKey)) {
            logger.error("SSO... No SSO key configured, request of instance %s refused.", instanceId);
            return new AuthResult(AuthResult.STATUS_FAILED);
        }

        AuthResult result = new AuthResult(AuthResult.STATUS_OK);
        result.accountId = accountId;
        result.customerId = UnifiedAccountSetting.CustomerId.getValue();
        try {
            result.handshakeToken = createHandshakeToken(ssoKey, instanceId, accountId, now);
        } catch (GeneralSecurityException e) {
            logger.error("SSO... Unable to sign the handshake token.", e);
            // A fresh FAILED result is returned, not the partly filled one, so the ids set above
            // do not leave.
            return new AuthResult(AuthResult.STATUS_FAILED);
        }

        logger.info("SSO... Account shared with instance %s", instanceId);
        return result;
    }

    /**
     * The token is "payload.signature": the payload is "instanceId:accountId:issuedAt" (issuedAt
     * in milliseconds since the epoch) and the signature its HMAC-SHA256 under the SSO key, both
     * in URL-safe Base64 without padding. A token names the one installation it was issued to, so
     * it cannot be used by another.
     */
    public final String createHandshakeToken(String ssoKey, String instanceId, String accountId, long issuedAt)
            throws GeneralSecurityException {
        // E.g. instance i1, account a1 and issuedAt 1000 give the UTF-8 bytes of "i1:a1:1000";
        // Locale.US keeps the digits ASCII.
        byte[] payload = String.format(Locale.US, "%s:%s:%d", instanceId, accountId, issuedAt).getBytes(StandardCharsets.UTF_8);

        // A missing algorithm or an unusable key throws a GeneralSecurityException, which
        // authenticate turns into FAILED.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ssoKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal(payload);

        // URL_SAFE swaps in '-' and '_', NO_WRAP drops line breaks and NO_PADDING drops the
        // trailing '=', so the token holds only letters, digits, those two characters and the '.'
        // separator.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // The signature covers the raw payload bytes, not their Base64 form, so a checker decodes
        // the first part before verifying.
        return Base64.encodeToString(payload, flags) + "." + Base64.encodeToString(signature, flags);
    }
}
