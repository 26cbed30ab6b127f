/*
 * Keeps the source a wrapper was built around in a public final field that is fixed at
 * construction.
 */
package com.renratro.android.obfuscated;

/**
 * Holds the source a wrapper was made around; {@link ContextWrapperBase} adds nothing to it.
 */
public class BaseWrapper {
    public final WrapperSource base;

    public BaseWrapper(WrapperSource base) {
        this.base = base;
    }
}
