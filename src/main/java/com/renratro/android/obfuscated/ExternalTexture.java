/*
 * attach and getTextureId may run in either order; whichever comes second joins the SurfaceTexture
 * to the CameraFrame. attachedTexture records which SurfaceTexture already has this object as its
 * frame listener. The frame, listener and attachedTexture fields are changed under the instance
 * lock, while onFrameAvailable only reads the listener. onRelease drops the SurfaceTexture, so
 * getTransformMatrix falls back to the identity and any SurfaceTexture seen afterwards is attached
 * again.
 */
package com.renratro.android.obfuscated;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

/**
 * The external texture the camera draws its preview frames into. Once made on the GL thread, its
 * SurfaceTexture is handed to the attached {@link CameraFrame}, and its listener hears of each new
 * frame; updateTexImage then latches it.
 */
public class ExternalTexture extends GlTexture implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Told when a new frame is available on the texture.
     */
    public interface TextureListener {
        void onTextureAvailable(ExternalTexture texture);
    }

    @Nullable
    private CameraFrame frame;
    @Nullable
    private TextureListener listener;
    @Nullable
    private SurfaceTexture attachedTexture;

    public ExternalTexture() {
        // Starts at 1 by 1 until attach learns the frame size; the external OES target is the one
        // a SurfaceTexture can write camera frames into.
        super(1, 1, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Takes the camera's frames into this texture, sized as they are; the listener hears of each.
     */
    public synchronized void attach(CameraFrame frame, TextureListener listener) {
        this.frame = frame;
        this.listener = listener;
        CameraFrame.FrameSize size = frame.getFrameSize();
        // If the camera does not know its size yet, the current size stays as it is.
        if (size != null) {
            changeSize(size.width, size.height);
        }
        if (attachedTexture != null) {
            frame.setPreviewTexture(attachedTexture);
        }
    }

    /**
     * Makes the texture on first call, and hands its SurfaceTexture to the attached camera.
     */
    @Override
    public synchronized int getTextureId() {
        int textureId = super.getTextureId();
        SurfaceTexture surfaceTexture = surfaceTexture();
        // Comparing with attachedTexture means the listener and the preview hookup are set once
        // per SurfaceTexture, not on every call.
        if (surfaceTexture != null && surfaceTexture != attachedTexture) {
            attachedTexture = surfaceTexture;
            surfaceTexture.setOnFrameAvailableListener(this);
            if (frame != null) {
                frame.setPreviewTexture(surfaceTexture);
            }
        }
        return textureId;
    }

    /**
     * Reads the transform of the latest frame's texture coordinates; the identity before a frame.
     */
    public void getTransformMatrix(float[] matrix) {
        if (attachedTexture != null) {
            attachedTexture.getTransformMatrix(matrix);
        } else {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Read once into a local, so a concurrent attach cannot change it between the check and
        // the call; this method takes no lock.
        TextureListener listener = this.listener;
        if (listener != null) {
            listener.onTextureAvailable(this);
        }
    }

    @Override
    protected synchronized void onRelease() {
        attachedTexture = null;
        super.onRelease();
    }
}
