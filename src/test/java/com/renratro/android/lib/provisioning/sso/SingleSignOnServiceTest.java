/*
 * ask builds the service, binds it, sends one authenticate transaction through the raw binder and
 * unpacks the AuthResult. It also checks that the service stopped itself. The tests write the
 * process-wide UnifiedAccountSetting values before each call. The first test checks the handshake
 * token by decoding its two parts and recomputing the signature with the app's key resource. The
 * second covers an account that is absent and one whose refresh token has expired.
 */
package com.renratro.android.lib.provisioning.sso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Base64;

import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.AuthResult;
import com.renratro.android.obfuscated.SingleSignOnStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * B13: another app binds the service and asks, through the binder's parcel protocol, to be signed in; it gets the
 * signed-in account's ids and a handshake token signed for its own instance, or "not signed in" while there is no
 * account. The service stops after each call.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnServiceTest {

    /** Calls authenticate the way the other app's proxy does: the descriptor, the instance id, then reads the reply. */
    private static AuthResult ask(String instanceId) throws Exception {
        ServiceController<SingleSignOnService> controller = Robolectric.buildService(SingleSignOnService.class).create();
        // onBind is called directly with an empty intent, and the binder it returns is driven by
        // hand through transact instead of a generated proxy.
        IBinder binder = controller.get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The write order must match the service's read order: the interface token first, then the
        // instance id as a string.
        data.writeInterfaceToken(SingleSignOnStub.Stub.DESCRIPTOR);
        data.writeString(instanceId);
        assertTrue(binder.transact(SingleSignOnStub.Stub.TRANSACTION_authenticate, data, reply, 0));
        // Writing left the read position at the end, so the reply is rewound before anything is
        // read.
        reply.setDataPosition(0);
        // readException throws if the service wrote an exception into the reply, and otherwise
        // moves past the no-exception header.
        reply.readException();
        // A leading 1 marks a non-null parcelable result written after it.
        assertEquals(1, reply.readInt());
        AuthResult result = AuthResult.CREATOR.createFromParcel(reply);
        // Every authenticate call must end with the service stopping itself, whatever the status.
        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
        return result;
    }

    @Test
    public void signsTheOtherAppInToTheAccount() throws Exception {
        UnifiedAccountSetting.AccountId.setValue("300000000001");
        UnifiedAccountSetting.CustomerId.setValue("300000000002");
        UnifiedAccountSetting.RefreshToken.setValue("refresh-token");
        // The refresh token is valid for another minute, so the account counts as signed in.
        UnifiedAccountSetting.RefreshTokenExpiration.setValue(System.currentTimeMillis() + 60000L);

        AuthResult result = ask("other-app-instance");

        assertEquals(AuthResult.STATUS_OK, result.status);
        assertEquals("300000000001", result.accountId);
        assertEquals("300000000002", result.customerId);
        // The token is two URL-safe, unpadded Base64 parts joined by a dot: the payload first,
        // then its HMAC-SHA256.
        String[] parts = result.handshakeToken.split("\\.");
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String payload = new String(Base64.decode(parts[0], flags), StandardCharsets.UTF_8);
        // The payload starts with the caller's instance id and the account id, separated by
        // colons. Whatever follows the second colon is not checked.
        assertTrue(payload.startsWith("other-app-instance:300000000001:"));
        Mac mac = Mac.getInstance("HmacSHA256");
        String key = RuntimeEnvironment.getApplication().getString(R.string.cognito_sso_key);
        // The key is the app's string resource as UTF-8 bytes. The MAC recomputed over the decoded
        // payload must equal the decoded second part byte for byte.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertArrayEquals(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)), Base64.decode(parts[1], flags));
    }

    @Test
    public void answersNotSignedInWithoutALiveAccount() throws Exception {
        // the settings are the process's, so an account left by an earlier test is signed out first
        UnifiedAccountSetting.AccountId.setValue(null);
        UnifiedAccountSetting.RefreshToken.setValue(null);
        AuthResult none = ask("other-app-instance");
        assertEquals(AuthResult.STATUS_NOT_SIGNED_IN, none.status);
        assertNull(none.accountId);

        UnifiedAccountSetting.AccountId.setValue("300000000001");
        UnifiedAccountSetting.RefreshToken.setValue("refresh-token");
        // An account id alone isn't enough: a refresh token that expired a second ago also yields
        // STATUS_NOT_SIGNED_IN.
        UnifiedAccountSetting.RefreshTokenExpiration.setValue(System.currentTimeMillis() - 1000L);
        assertEquals(AuthResult.STATUS_NOT_SIGNED_IN, ask("other-app-instance").status);
    }
}
