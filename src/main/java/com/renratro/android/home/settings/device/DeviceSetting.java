/*
 * Each constant pairs its stored key with a default value through a SettingValueHandler built in
 * the constructor. getValue and setValue just forward to that handler with the caller's context. A
 * value's type is set only by convention, noted per constant, because the handler receives an
 * Object default.
 */
package com.renratro.android.home.settings.device;

import android.content.Context;

import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * Settings about the device's account and its provisioning, stored in plain preferences. The
 * password is kept apart, encrypted, in SecuredDeviceSetting.
 */
public enum DeviceSetting
{
    /**
     * Account ids from the provisioning reply (String). With the unified account, AccountId holds
     * the customer id and AnchorId the unified account id.
     */
    AccountId(null),
    AnchorId(null),
    /**
     * ApplicationId, AssetId, CustomerId and UniversalId share their names with the unified
     * account fields of EventsModel.
     */
    ApplicationId(null),
    AssetId(null),
    CustomerId(null),
    DeviceId(null),
    DevicePasswordGuid(null),
    ExternalReferenceId(null),
    UniversalId(null),

    /**
     * The unique id this install reports under (String). It stays null until the first one is
     * fetched or made, and events are dropped until then.
     */
    DeviceUniqueId(null),

    /**
     * What the user signed in with (String). Null means not given; only one of EmailAddress and
     * Mdn is normally set.
     */
    EmailAddress(null),
    Mdn(null),

    /**
     * The user name the account is known by, usually the email address (String).
     */
    User(null),

    /**
     * "New" or "Return" (String), null until provisioning decides.
     */
    NewUser(null),

    /**
     * How the device was provisioned: "Email", "Facebook" or "Renratro" (String).
     */
    ProvisionType(null),

    /**
     * How the ID service sends its code: "mdn" or "email" (String).
     */
    SendOtpType(null),

    /**
     * The plan and its display name from the server (String).
     */
    PlanName(null),
    PlanDisplayName(null),

    /**
     * When provisioning last succeeded, in seconds since the epoch (Long). 0 means never.
     */
    ProvisionSuccessTime(0L),

    /**
     * Tokens (String) and their expiry times in milliseconds since the epoch (Long). An expiry of 0
     * counts as expired.
     */
    FacebookAccessToken(null),
    IdToken(null),
    /**
     * Each expiry pairs with the token before it: IdTokenExpiration with IdToken,
     * RefreshTokenExpiration with RefreshToken. FacebookAccessToken and RenratroIdRefreshToken
     * have no expiry setting here.
     */
    IdTokenExpiration(0L),
    RefreshToken(null),
    RefreshTokenExpiration(0L),
    RenratroIdAccessToken(null),
    /**
     * The ID service's access token, with its expiry in milliseconds and defaulting to 0, as for
     * IdToken.
     */
    RenratroIdAccessTokenExpiration(0L),
    RenratroIdRefreshToken(null),

    /**
     * The ID service transaction that the entered code is checked against (String).
     */
    TransactionId(null),

    /**
     * Campaign data that came with the unique id (String).
     */
    UtmCampaign(null),
    /**
     * All four default to null, meaning no campaign data has arrived.
     */
    UtmContent(null),
    UtmSource(null),
    UtmVariant(null),

    /**
     * Flags (Boolean). A fresh install has finished nothing.
     */
    SetupCompleted(false),
    /**
     * A separate key from SetupCompleted, so each flag is set on its own and one can be true while
     * the other is false.
     */
    RenratroIdSetupCompleted(false),
    UserAuthenticated(false),
    NewAccount(false),
    NewCustomer(false),

    /**
     * True while no activity of the app is resumed (Boolean). The app starts in the background,
     * since services and receivers run before any screen is shown.
     */
    IsApplicationInBackground(true);

    /**
     * Public, so callers can reach the handler directly as well as through getValue and setValue.
     */
    public final SettingValueHandler mValueHandler;

    /**
     * An enum constructor runs once per constant when the class loads, so each constant owns
     * exactly one handler for the life of the process.
     */
    private DeviceSetting(Object defaultValue)
    {
        // Passes the constant itself as the key, so renaming a constant changes which stored value
        // it reads.
        mValueHandler = new SettingValueHandler(this, defaultValue, null, false);
    }

    /**
     * Returns the stored value of this setting.
     */
    public <T> T getValue(Context context)
    {
        // The generic return is an unchecked cast; the caller must request the stored type.
        return mValueHandler.getValue(context);
    }

    /**
     * Stores a new value for this setting; null clears it back to the default.
     */
    public void setValue(Context context, Object value)
    {
        // The context is taken per call rather than stored, so the enum holds no reference to any
        // activity.
        mValueHandler.setValue(context, value);
    }

}
