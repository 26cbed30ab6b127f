/*
 * Sets up an EGL10 display, context and window surface whose native window is a SurfaceTexture
 * rather than a view, and tears them down again. initContext must run before anything else: it
 * gets and initializes the default display, has the config chooser and context factory supply a
 * config and context, creates a 100 by 100 surface and makes it current on the calling thread.
 * release destroys the surface, context and display in that order. All state lives in public
 * fields that callers share.
 */
package com.renratro.android.obfuscated;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import ly.img.android.opengl.canvas.GlViewport;

public class EglManager {

  public EGL10 egl;
  public EGLDisplay display;

  @NonNull
  public EGLConfig getConfig() {
    return config;
  }

  public EGLConfig config;
  public EGLContext context;

  /**
   * Created with texture name 0. initContext detaches it from its GL context and sizes its buffer
   * before it becomes the surface's window.
   */
  public SurfaceTexture surfaceTexture = new SurfaceTexture(0);

  public EGLSurface surface = EGL10.EGL_NO_SURFACE;
  public EglConfigChooser configChooser;
  public EglContextFactory contextFactory;
  public GlViewport viewport = new GlViewport();

  public EglManager(EglConfigChooser configChooser, EglContextFactory contextFactory) {

    this.configChooser = configChooser;
    this.contextFactory = contextFactory;
  }

  /**
   * The surface is destroyed before its context, and the display is terminated last. Each step
   * nulls its field, so a second call finds nothing to release.
   */
  public void release() {

    if (surface != null) {
      egl.eglDestroySurface(display, surface);
      surface = null;
    }

    if (context != null) {
      contextFactory.destroyContext(egl, display, context);
      context = null;
    }

    if (display != null) {
      egl.eglTerminate(display);
      display = null;
    }
  }

  public EGLContext getContext() {
    return context;
  }

  public void initContext () {
    Logger.log("EXPORT", "init context");

    egl = (EGL10) EGLContext.getEGL();
    display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    if (display == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("eglGetDisplay failed");
    }

    int[] version = new int[2];
    // On success, version receives the major and minor EGL version; nothing here reads them.
    if (!egl.eglInitialize(display, version)) {
      throw new RuntimeException("eglInitialize failed");
    }

    config = configChooser.chooseConfig(egl, display);

   context = contextFactory.createContext(egl, display, config);
    // The guarded calls run only on API 16 or later, and any exception they throw is swallowed so
    // setup continues.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      try {
        surfaceTexture.detachFromGLContext();
        surfaceTexture.setDefaultBufferSize(100, 100);
      } catch (Exception ignored) {}
    }
   // The attribute list is null, so the surface gets default attributes.
   surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null);

      egl.eglMakeCurrent(display, surface, surface, context);

      // Checked only after makeCurrent; a missing context is cleared and checkEglError throws with
      // the latest EGL error code.
      if (context == null || context == EGL10.EGL_NO_CONTEXT) {
        context = null;
        checkEglError("createContext");
      }

    // Matches the viewport to the 100 by 100 buffer size set on the SurfaceTexture above.
    viewport.set (100, 100);
  }

  /**
   * Never returns normally, so callers can end an error path with it.
   */
  public static void throwEglError( final String function, final int error ) {
    final String message = buildErrorMessage(function, error);

    throw new RuntimeException( message );
  }

  // Always throws, reporting the current EGL error code.
  public final void checkEglError( String message ) {
    throwEglError( message, egl.eglGetError() );
  }

  /**
   * Example: for "eglInitialize" and an error code, the result is "eglInitialize failed: "
   * followed by the text GLUtils returns for that code.
   */
  public static String buildErrorMessage( final String function, final int error ) {
    return function + " failed: " + GLUtils.getEGLErrorString( error );
  }
}
