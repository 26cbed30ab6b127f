/*
 * doInBackground makes the network call, and onPostExecute stores the result on the main thread,
 * so settings are written only there. Every failure in the background yields null: a lost screen,
 * a missing refresh token or an IO error. onPostExecute then leaves the stored tokens as they are.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.rest.model.RenratroIdRefreshTokenRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Gets a new ID service access token with a refresh token, off the main thread, and stores the
 * new tokens. The weekly refresh job only keeps the tokens fresh; the code screen also asks for
 * the device to be provisioned with the new token, since its own token could not be used.
 */
public class RefreshTokenTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {

    public static final Logger logger = LoggerFactory.getLogger(RefreshTokenTask.class);

    /**
     * Held weakly so a closed screen can be collected while the call runs.
     */
    public final WeakReference<Context> contextRef;
    /**
     * May be empty when none is stored; the task then makes no request.
     */
    public final String refreshToken;
    /**
     * Acted on only when the context is an Activity.
     */
    public final boolean provisionAfterRefresh;

    public RefreshTokenTask(Context context, String refreshToken, boolean provisionAfterRefresh) {
        this.contextRef = new WeakReference<>(context);
        this.refreshToken = refreshToken;
        this.provisionAfterRefresh = provisionAfterRefresh;
    }

    @Override
    public RenratroIdCallResponse doInBackground(Void... params) {
        // Without a context, neither the client nor the settings can be reached.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // Nothing to refresh with before the first code has been accepted.
        if (TextUtils.isEmpty(refreshToken)) {
            logger.warn("No refresh token stored, the access token is not refreshed.");
            return null;
        }

        RenratroIdRefreshTokenRequest request = new RenratroIdRefreshTokenRequest();
        request.refreshToken = refreshToken;
        try {
            // An IOException is logged and becomes null; any other exception is not caught here.
            return new RenratroIdClient(context).send(request, RenratroIdRequestType.RefreshToken);
        } catch (IOException e) {
            logger.error("Unable to refresh the ID access token.", e);
            return null;
        }
    }

    /**
     * Stores the new tokens. Subclasses that finish work here must call through, so the tokens are
     * stored before they act.
     */
    @Override
    @CallSuper
    public void onPostExecute(RenratroIdCallResponse response) {
        Context context = contextRef.get();
        // The context is looked up again because the screen may have closed while the request ran.
        if (context == null || response == null || TextUtils.isEmpty(response.accessToken)) {
            return;
        }

        // A token whose expiry cannot be read is not kept, just as on the code screen, so the
        // stored token is always one with a known expiry.
        boolean expirySaved;
        // A RuntimeException while reading the expiry counts as an unreadable expiry. The token is
        // then dropped rather than ending the task on the main thread with the error.
        try {
            expirySaved = TokenExpiry.saveTokenExpiration(context, response.accessToken);
        } catch (RuntimeException e) {
            expirySaved = false;
        }
        if (!expirySaved) {
            logger.warn("Refreshed access token has no usable expiry, it is not stored.");
            return;
        }

        // Stored only after its expiry is saved, so this task never stores a token whose expiry it
        // could not keep.
        DeviceSetting.RenratroIdAccessToken.setValue(context, response.accessToken);
        // The service may keep the old refresh token, in which case it sends none back.
        if (!TextUtils.isEmpty(response.refreshToken)) {
            DeviceSetting.RenratroIdRefreshToken.setValue(context, response.refreshToken);
        }

        // Provisioning needs an Activity; from any other context the tokens are stored, but no
        // provisioning starts.
        if (provisionAfterRefresh && context instanceof Activity) {
            // The screen hears the outcome when it listens for provisioning results.
            ProvisionListener listener = context instanceof ProvisionListener ? (ProvisionListener) context : null;
            ProvisionHelper.provisionRenratro((Activity) context, response.accessToken, ProvisionRequestType.Provision, listener);
        }
    }
}
