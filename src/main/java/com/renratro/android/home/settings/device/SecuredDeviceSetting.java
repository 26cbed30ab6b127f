/*
 * Enum of device settings whose values are read and stored through a per-constant
 * SettingValueHandler, which each constant builds once in its constructor from its default value
 * and an optional callback.
 */
package com.renratro.android.home.settings.device;

import android.content.Context;

import com.renratro.android.obfuscated.SettingValueCallback;
import com.renratro.android.obfuscated.SettingValueHandler;

public enum SecuredDeviceSetting
{
    Password(null);
    
    public final SettingValueHandler mValueHandler;
    
    private SecuredDeviceSetting(Object defaultValue)
    {
        // Constants declared with only a default, such as Password with null, get a null callback.
        this(defaultValue, null);
    }
    
    private SecuredDeviceSetting(Object defaultValue, SettingValueCallback callback)
    {
        mValueHandler = new SettingValueHandler(this, defaultValue, callback, true);
    }
    
    /**
     * Returns the stored value of this setting.
     */
    public <T> T getValue(Context context)
    {
        return mValueHandler.getValue(context);
    }
    
    /**
     * Stores a new value for this setting.
     */
    public void setValue(Context context, Object value)
    {
        mValueHandler.setValue(context, value);
    }
    
}
