package com.renratro.android.obfuscated;

/**
 * The model {@link ConfigWrapper} wraps; it adds nothing of its own.
 */
public class Settings {
}
