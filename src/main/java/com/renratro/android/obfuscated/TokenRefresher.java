/*
 * Forces a fresh id token from the unified session provider and mirrors the resulting account
 * tokens into device settings. refreshIdToken looks up the provider, clears its session and asks
 * it for a session header, which triggers the server round trip. It then copies four values. Any
 * exception from the provider propagates before the copies, so the device settings stay as they
 * were.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.lib.provisioning.UnifiedSessionProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renews the unified account's id token with the stored refresh token, whether or not the current
 * one has expired, and copies the new tokens into the device settings the rest of the app reads.
 * It blocks while the server is asked, so it runs off the main thread.
 */
public class TokenRefresher {

    public final Context context;

    public TokenRefresher(Context context) {
        this.context = context;
    }

    /**
     * Throws what the session provider throws, including UnifiedAccountResetException when the
     * server no longer accepts the refresh token.
     */
    public void refreshIdToken() throws IOException {
        // The provider is looked up by name with a Context argument list, passing this refresher's
        // context.
        UnifiedSessionProvider sessionProvider = ServiceLocator.getInstance().get("UnifiedSessionProvider", new Class[] { Context.class }, context);

        // Without an id token the provider asks the server for a new session and stores it. The
        // header list is only needed to receive the token and is dropped.
        sessionProvider.clearSession();
        List<Header> headers = new ArrayList<>(1);
        sessionProvider.attachSessionHeader(headers);

        // The same copies that provisioning makes of the session, now with the new values.
        DeviceSetting.IdToken.setValue(context, UnifiedAccountSetting.IdToken.getValue());
        DeviceSetting.IdTokenExpiration.setValue(context, UnifiedAccountSetting.IdTokenExpiration.getValue());
        DeviceSetting.RefreshToken.setValue(context, UnifiedAccountSetting.RefreshToken.getValue());
        DeviceSetting.RefreshTokenExpiration.setValue(context, UnifiedAccountSetting.RefreshTokenExpiration.getValue());
    }
}
