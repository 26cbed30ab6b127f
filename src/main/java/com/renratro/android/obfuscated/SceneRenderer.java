package com.renratro.android.obfuscated;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class manages the rendering loop. It holds a reference to the GLSurfaceView, and
 * performs setup of the global rendering state.
 */
public class SceneRenderer extends BaseRenderer implements GLSurfaceView.Renderer {

    /**
     * When set, frame changes are drawn directly instead of requesting a render from the view.
     */
    public boolean paused = false;

    /**
     * The GL surface view that renders are requested from.
     */
    public GLSurfaceView view;

    /**
     * When set, the next frame triggers an extra redraw.
     */
    public AtomicBoolean redrawRequested = new AtomicBoolean(false);

    /**
     * Set once the GL surface has been created.
     */
    public volatile boolean surfaceReady;

    public SceneRenderer() {
    }

    /**
     * @param view The GLSurfaceView.
     */
    public SceneRenderer(GLSurfaceView view) {
        this.view = view;
        // The client version has to be set before setRenderer, because GLSurfaceView rejects it
        // after the renderer is attached.
        view.setEGLContextClientVersion(2);
        this.view.setRenderer(this);
        // Frames are drawn only on request, through setFrameIndex or redraw, and never
        // continuously.
        this.view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Updates the GL viewport to the given size.
     */
    public void resize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewport.setSize(width, height);
        setViewport(0, 0, width, height);
    }

    /**
     * Sets the clear color and the initial scene, then starts the loader if there is one.
     */
    public void initScene() {
        GLES20.glClearColor(0, 0, 0, 1);
        setScene(new DefaultScene());
        if (loader != null) {
            (loader).load();
        }
    }

    public void refresh() {
        redraw();
    }

    /**
     * Clears the screen and draws the current frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // The flag is cleared before drawing, so a request that arrives during the draw is kept
        // for the next frame.
        if (redrawRequested.get()) {
            redrawRequested.set(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            drawFrame(frameIndex);
            redraw();
        } else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            drawFrame(frameIndex);
        }
    }

    /**
     * Updates the viewport on resize.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        resize(width, height);
    }

    /**
     * Performs the initial setup on a new surface.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceReady = true;
        // A new surface invalidates old GL objects, so earlier resources are released and loaders
        // reset before the GL state is rebuilt.
        redrawRequested.set(false);

        if (glResources != null) {
            glResources.release();
        }

        if (surfaceLoader != null) {
            surfaceLoader.reset();
        }

        initGl();
        initScene();
    }

    /**
     * Copy constructor.
     *
     * @param other the renderer to copy
     */
    public SceneRenderer(SceneRenderer other) {
        super(other);
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
        // Draws on the calling thread when there is no surface yet or the renderer is paused;
        // otherwise the draw is handed off to the GL thread.
        if (!surfaceReady || paused) {
            onDrawFrame(null);
        } else {
            // Send a redraw request to the GLThread
            view.requestRender();
        }
    }
}
