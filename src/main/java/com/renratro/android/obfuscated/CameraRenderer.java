package com.renratro.android.obfuscated;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import javax.microedition.khronos.egl.EGLConfig;

import ly.img.android.pesdk.backend.model.state.CameraSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation;
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * OpenGL renderer for camera frames delivered through an {@link ExternalTexture}.
 */
public final class CameraRenderer implements ExternalTexture.TextureListener {

  public final RenderCallbacks callback;

  public final float[] textureMatrix = new float[16];
  public final float[] viewMatrix = new float[16];
  public final float[] drawMatrix = new float[16];
  public final float[] mvpMatrix = new float[16];
  public final float[] projectionMatrix = new float[16];

  public StateHandler stateHandler;

  public float clearColor[];

  public volatile boolean frameAvailable = false;

  /** The {@link GlTexture} used as source for the {@link OperationChain}. */
  public GlTexture renderTarget;

  /** The {@link OperationChain} used for rendering. */
  public OperationChain operationChain;

  /**
   * Creates a new {@link CameraRenderer} using the given callback.
   *
   * @param callback A callback that is invoked by the renderer.
   */
  public CameraRenderer(RenderCallbacks callback, StateHandler stateHandler) {
    this.stateHandler = stateHandler;

    clearColor = stateHandler.getStateModel(CameraSettings.class).getColor();

    this.callback = callback;
  }

  /** Drops the current render target. */
  public void release() {

    renderTarget = null;
  }

  /** Resets all matrices for a new view and draw. */
  public final void resetMatrices() {
    Matrix.setIdentityM(drawMatrix, 0);
    Matrix.setIdentityM(textureMatrix, 0);
    Matrix.rotateM(textureMatrix, 0, 180, 0, 0, 1);
    Matrix.scaleM(textureMatrix, 0, -1, 1, 1);

    Matrix.setLookAtM(viewMatrix, 0,
      0.0f, 0.0f, 5.0f,
      0.0f, 0.0f, 0.0f,
      0.0f, 1.0f, 0.0f);
  }

  /**
   * Updates the camera frame.
   *
   * @param frame      The updated frame to output.
   * @param cameraFlip Whether the mirroring of front facing frames is skipped.
   */
  @WorkerThread
  public void updateFrame(@NonNull CameraFrame frame, boolean cameraFlip, int width, int height) {
    // Adds 270 before the modulo so the result stays in 0..359; e.g. rotation 90 gives 0, rotation
    // 0 gives 270.
    final int rot = (frame.getRotation() + 270) % 360;

    resetMatrices();

    // Overwrites the texture matrix that resetMatrices just set, so only the frame rotation and
    // optional mirror apply.
    Matrix.setIdentityM(textureMatrix, 0);
    Matrix.rotateM(textureMatrix, 0, -rot, 0, 0, 1);
    // Front camera frames are mirrored vertically in texture space unless cameraFlip asks to skip
    // it.
    if (frame.isFrontFacing() && !cameraFlip) {
      Matrix.scaleM(textureMatrix, 0, 1, -1, 1);
    }

    final CameraFrame.FrameSize size = frame.getFrameSize();
    if (size != null) {
      final int texWidth = size.width;
      final int texHeight = size.height;
    }

    // Reuses the existing texture between frames; a new one is created only after release() or on
    // the first frame.
    ExternalTexture externalTexture = (ExternalTexture) renderTarget;

    if (externalTexture == null) {
      externalTexture = new ExternalTexture();
    }

    externalTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    externalTexture.attach(frame, this);

    renderTarget = externalTexture;

    // Built once with the first frame's size; later width and height changes do not rebuild it.
    if (operationChain == null) {
      operationChain = new OperationChain(stateHandler, width, height);
      operationChain.addOperations(GlCameraInputCorrectionOperation.class, GlFilterOperation.class,
                       GlCameraDrawOperation.class);
    }
  }

  /**
   * Initializes the renderer for rendering and requests a render on the main thread.
   */
  public void onSurfaceCreated(EGLConfig config) {
    GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
    // Frames arriving before the surface existed are discarded so drawFrame does not update from a
    // stale texture.
    synchronized (this) {
      frameAvailable = false;
    }
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        callback.requestRender();
      }
    });
  }

  /**
   * Draws the latest frame if available.
   */
  public synchronized void drawFrame() {
    GlTexture renderTarget = this.renderTarget;

    if (frameAvailable && renderTarget instanceof ExternalTexture) {
      final ExternalTexture externalTexture = (ExternalTexture) this.renderTarget;

      externalTexture.updateTexImage();
      externalTexture.getTransformMatrix(drawMatrix);

      frameAvailable = false;
    }

    GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
    // Computes projection times view times texture; multiplyMM reads mvpMatrix as an input in the
    // second call.
    Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, textureMatrix, 0);
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

    if (operationChain != null && renderTarget != null) {
      operationChain.render(renderTarget, true);
    }

    if (callback != null) {
      callback.onFrameDrawn();
    }
  }

  /** External texture listener. */
  @Override
  public synchronized void onTextureAvailable(final ExternalTexture texture) {
    frameAvailable = true;
    callback.onFrameAvailable();
  }

  /** Callbacks invoked by the {@link CameraRenderer}. */
  public interface RenderCallbacks {

    /** Invoked when a new frame is available on the texture. */
    void onFrameAvailable();

    /** Invoked after a frame has been drawn. */
    void onFrameDrawn();

    /** Invoked on the main thread once the surface has been created. */
    void requestRender();
  }
}
