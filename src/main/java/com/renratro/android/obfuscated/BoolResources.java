/*
 * Gives the flavour's generated R.bool ids fixed names for the REST clients; the fields hold
 * resource ids, and the flag values come from Resources.getBoolean at run time.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.cricket.R;

/**
 * Boolean resources of the flavour that the REST clients read.
 */
public final class BoolResources {

    /**
     * When on, social sign-in is offered and the provisioning token goes out in the AccessToken
     * header instead of Renratro-AccessToken.
     */
    public static final int feature_facebook_login = R.bool.feature_facebook_login;

    /**
     * When on, an https server is trusted only if its certificate chain holds one of the keys
     * listed under the "KeyPins" config key.
     */
    public static final int use_key_pin = R.bool.use_key_pin;

    private BoolResources() {
    }
}
