/*
 * Persisted settings for the analytics registration and the last notification. Each constant owns
 * a SettingValueHandler keyed by the constant itself, with its default value. getValue and
 * setValue only forward to that handler with the caller's Context, so every read and write of a
 * setting goes through the same stored key.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;

import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * Mixpanel registration state and the last push notification shown.
 */
public enum MixpanelNotificationSetting
{
    /**
     * Whether this install has registered with Mixpanel, and whether the one-time reset of the
     * people profile has run (Boolean).
     */
    MixpanelRegistered(false),
    ResetPeopleProfileDone(false),

    /**
     * How far obsolete people profile properties have been cleaned up (Integer). 0 means not yet.
     */
    ObsoletePeopleProfileVersion(0),

    /**
     * The campaign hash of the last notification shown (String), and whether the user has yet to
     * see it (Boolean).
     */
    LastNotificationId(null),
    HasUnseenNotification(false);

    /**
     * Built once per constant when the enum loads. It is public, so callers can also reach the
     * handler directly instead of going through getValue and setValue.
     */
    public final SettingValueHandler mValueHandler;

    private MixpanelNotificationSetting(Object defaultValue)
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
        mValueHandler.setValue(context, value);
    }

}
