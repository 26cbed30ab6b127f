package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * Told by a {@link SettingValueHandler} about each value it stores, so a setting can react to a
 * change without every caller doing it by hand.
 */
public interface SettingValueCallback {

    /**
     * Called after the value has been stored, on the thread that stored it. A null value means
     * the setting was cleared and reads its default again.
     */
    void onValueChanged(Context context, Object value);
}
