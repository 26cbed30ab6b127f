/*
 * Before each test, creates a unified account on the server and stores its ids with an id token
 * whose expiry is already past, so the first cloud request must refresh. One test supplies a
 * server-issued refresh token and checks the renewed settings. The other supplies an unknown one
 * and checks what the reset exception leaves behind. The server is stopped after each test.
 */
package com.renratro.android.lib.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.SignInSupport;
import com.renratro.android.obfuscated.RemoteFileFetcher;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * B12: a cloud request of a unified account whose id token has expired gets a new session from the server with
 * the refresh token and goes through with it; a refresh token the server refuses ends in an account reset.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedSessionProviderTest {

    private Context context;
    private SignInService.UnifiedAccount account;

    @Before
    public void signedInWithAnExpiredIdToken() throws Exception {
        SignInSupport.startProcess();
        context = RuntimeEnvironment.getApplication();
        // createUnified registers the account on the server, and the account and customer ids it
        // returns are what the settings below store.
        account = BackendServer.instance.signIn.createUnified("ivy@example.com", "5551112222", "secret123");
        UnifiedAccountSetting.AccountId.setValue(account.accountId);
        UnifiedAccountSetting.CustomerId.setValue(account.customerId);
        UnifiedAccountSetting.IdToken.setValue("expired-id-token");
        // An expiry one second in the past, so fetchCloudStorageInfo finds the id token expired
        // before it sends anything.
        UnifiedAccountSetting.IdTokenExpiration.setValue(System.currentTimeMillis() - 1000L);
        DeviceSetting.AccountId.setValue(context, account.customerId);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void refreshesTheSessionAndTheRequestGoesThrough() throws Exception {
        // A refresh token issued by the server itself for this customer and valid for one day, so
        // the refresh must succeed.
        String refreshToken = BackendServer.instance.issueToken(SignInService.TOKEN_UNIFIED_REFRESH, account.customerId,
                TimeUnit.DAYS.toMillis(1));
        UnifiedAccountSetting.RefreshToken.setValue(refreshToken);

        // fetchCloudStorageInfo serves only as a request that needs a session, and a non-null
        // answer shows it went through after the refresh.
        assertNotNull(new RemoteFileFetcher(context).fetchCloudStorageInfo());

        String idToken = UnifiedAccountSetting.IdToken.getValue();
        // The stored id token must now be one the server issued as an auth token for the same
        // customer, replacing "expired-id-token".
        assertEquals(account.customerId, BackendServer.instance.token(idToken, BackendServer.TOKEN_AUTH).subject);
        // The expiry is stored as a Long, and the renewed one must lie in the future.
        assertTrue((Long) UnifiedAccountSetting.IdTokenExpiration.getValue() > System.currentTimeMillis());
        assertEquals(account.accountId, UnifiedAccountSetting.AccountId.getValue());
    }

    @Test
    public void aRefusedRefreshTokenResetsTheAccount() throws Exception {
        // The server never issued this token, so the refresh request is refused.
        UnifiedAccountSetting.RefreshToken.setValue("unknown-refresh-token");

        try {
            new RemoteFileFetcher(context).fetchCloudStorageInfo();
            // Reached only if the request returns without throwing, which turns a missing reset
            // into a failure.
            fail("a refused refresh token must reset the account");
        } catch (UnifiedAccountResetException e) {
            // The reset exception carries the server's status of 403. By the time it is caught,
            // the id token is cleared and its expiry set to 0.
            assertEquals(403, e.getStatus());
            assertNull(UnifiedAccountSetting.IdToken.getValue());
            assertEquals(0L, (long) (Long) UnifiedAccountSetting.IdTokenExpiration.getValue());
        }
    }
}
