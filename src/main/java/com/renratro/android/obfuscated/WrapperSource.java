package com.renratro.android.obfuscated;

/**
 * What a {@link BaseWrapper} is made around.
 */
public interface WrapperSource {
}
