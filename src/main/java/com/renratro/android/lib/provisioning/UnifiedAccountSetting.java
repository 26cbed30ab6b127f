/*
 * Account settings held as enum constants, each owning a SettingValueHandler built with the
 * constant itself as key and its own default; getValue and setValue pass the application context
 * from AppContextProvider to that handler. The constants are grouped into ids, tokens with their
 * expiry times, creation flags and the contract.
 */
package com.renratro.android.lib.provisioning;

import com.renratro.android.obfuscated.AppContextProvider;
import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * The unified account's ids, session tokens and flags, as the account server last sent them.
 * <p>
 * The REST clients and the session provider read these where no Context is passed, so the values
 * are stored through the application context that AppContextProvider holds; the Application sets
 * it first thing in onCreate. All of them are stored encrypted, since they include the tokens.
 */
public enum UnifiedAccountSetting
{
    /**
     * Ids of the account and of its customer, asset and application (String), and the id
     * reports are filed under.
     */
    AccountId(null),
    CustomerId(null),
    AssetId(null),
    ApplicationId(null),
    ReportingId(null),

    /**
     * The session tokens (String) and when they expire, in milliseconds since the epoch (Long).
     * An expiry of 0 counts as expired.
     */
    IdToken(null),
    IdTokenExpiration(0L),
    RefreshToken(null),
    RefreshTokenExpiration(0L),

    /**
     * Whether the server created the account, asset or application on the last authentication
     * (Boolean).
     */
    NewAccount(false),
    NewAsset(false),
    NewApplication(false),

    /**
     * The account's contract (UnifiedAccountContract), null until one is received.
     */
    Contract(null);

    /**
     * One handler per constant, built in the constructor and shared by every caller of the
     * setting.
     */
    public final SettingValueHandler mValueHandler;

    /**
     * Each constant passes its own default: 0L for the two expiry times, false for the three flags
     * and null for the rest.
     */
    private UnifiedAccountSetting(Object defaultValue)
    {
        // Passes the constant itself as the key, so renaming a constant changes which stored value
        // it reads.
        mValueHandler = new SettingValueHandler(this, defaultValue, null, true);
    }

    /**
     * Returns the stored value of this setting.
     */
    public <T> T getValue()
    {
        // The generic return is an unchecked cast; the caller must request the stored type.
        return mValueHandler.getValue(AppContextProvider.getAppContext());
    }

    /**
     * Stores a new value for this setting; null clears it back to the default.
     */
    public void setValue(Object value)
    {
        // Takes the application context again on every call; the enum keeps no context of its own.
        mValueHandler.setValue(AppContextProvider.getAppContext(), value);
    }

}
