package com.renratro.android.obfuscated;

/**
 * A camera implementation the editor's camera settings can name by class; the settings create it
 * with its no-argument constructor when it is first asked for.
 */
public interface CameraInstance {
}
