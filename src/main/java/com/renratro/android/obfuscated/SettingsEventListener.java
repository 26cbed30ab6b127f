/*
 * Receives each event by name, one call per event.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Told of the events that one layer's settings send, for example "TextLayerSettings.CONFIG".
 */
public interface SettingsEventListener {

    void onStateChanged(@NonNull String event);
}
