package com.renratro.android.obfuscated;

/**
 * The model {@link ModelAdapter} wraps; it adds nothing of its own.
 */
public class ModelItem {
}
