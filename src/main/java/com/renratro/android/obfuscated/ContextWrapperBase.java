/*
 * Subclass of BaseWrapper that hands its WrapperSource straight to the superclass constructor.
 */
package com.renratro.android.obfuscated;

public class ContextWrapperBase extends BaseWrapper {

    public ContextWrapperBase(WrapperSource base) {
        super(base);
    }
}
