/*
 * Implementations get the EGL10 entry points and a display and return one config; the rule for
 * choosing it lies entirely in the implementation.
 */
package com.renratro.android.obfuscated;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config a context and its surfaces are made with.
 */
public interface EglConfigChooser {

    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
