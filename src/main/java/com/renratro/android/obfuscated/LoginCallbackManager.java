/*
 * Wraps one Facebook SDK CallbackManager and adapts the SDK's login callback to a
 * RequestCallback2. The SDK reports success, cancel or error only once the screen has forwarded
 * the activity result to the wrapped manager through onActivityResult.
 */
package com.renratro.android.obfuscated;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

/**
 * Carries the result of a Facebook login back from the login activity to the screen that started
 * it. It wraps the Facebook SDK's CallbackManager: the screen hands it every activity result, and
 * the login button's outcome reaches the screen's callback as a SourceWithKeys.
 */
public class LoginCallbackManager implements CallbackManager {

    /**
     * Every forwarded result and every button registration goes to this one manager.
     */
    public final CallbackManager callbackManager;

    public LoginCallbackManager(@NonNull CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * Passes an activity result on to the login that is waiting for it.
     *
     * @return whether the result belonged to a Facebook request
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has the outcome of a login started by the button reported to the callback: the token and
     * the permissions granted and declined on success, or a cancel or an error.
     */
    public void registerCallback(@NonNull LoginButton loginButton, @NonNull RequestCallback2<SourceWithKeys> callback) {
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The access token is wrapped in a DataSource; the two permission sets come from
                // this login's result, with the granted set first and the declined set second.
                callback.onSuccess(new SourceWithKeys(new DataSource(result.getAccessToken()),
                        result.getRecentlyGrantedPermissions(), result.getRecentlyDeniedPermissions()));
            }

            @Override
            public void onCancel() {
                // Cancel and error are passed on unchanged, and the FacebookException goes to
                // onError as it is.
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    public static class Factory {

        /**
         * A manager over a new Facebook CallbackManager, the only kind the login button accepts.
         */
        public static LoginCallbackManager create() {
            // CallbackManager.Factory.create builds a new SDK manager on every call, so each
            // screen gets its own.
            return new LoginCallbackManager(CallbackManager.Factory.create());
        }
    }
}
