/*
 * Context creation is paired with its teardown: a context that createContext returns for a display
 * and config is later handed back to destroyContext with that same display.
 */
package com.renratro.android.obfuscated;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes and destroys the EGL context of an {@link EglManager}.
 */
public interface EglContextFactory {

    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);

    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
