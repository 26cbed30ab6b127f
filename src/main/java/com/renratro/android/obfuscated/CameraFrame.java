/*
 * Holds the open camera's state in one process-wide instance; the camera writes it and the
 * renderer reads it from other threads. The four frame values are volatile and are set together by
 * setFrame. The preview texture is guarded by the instance's lock through its synchronized getter
 * and setter.
 */
package com.renratro.android.obfuscated;

import android.graphics.SurfaceTexture;

import androidx.annotation.Nullable;

/**
 * The frames of the open camera: their size, how far the sensor turns them, whether the camera
 * faces the user and whether its preview is shown mirrored, and the texture the camera draws its
 * preview into. The camera sets them; the preview renderer reads them.
 */
public final class CameraFrame {

    /**
     * Created when the class loads; the private constructor makes it the only instance.
     */
    private static final CameraFrame INSTANCE = new CameraFrame();

    /**
     * The size of a frame as the sensor delivers it.
     */
    public static final class FrameSize {
        /**
         * The fields are final, so a size published through the volatile field is seen complete by
         * readers.
         */
        public final int width;
        public final int height;

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Nullable
    private volatile FrameSize frameSize;
    /**
     * Stays zero until setFrame runs, just as frontFacing and mirrored stay false.
     */
    private volatile int rotation;
    private volatile boolean frontFacing;
    private volatile boolean mirrored;

    @Nullable
    private SurfaceTexture previewTexture;

    private CameraFrame() {
    }

    public static CameraFrame getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the frames of the camera that was opened.
     */
    public void setFrame(@Nullable FrameSize frameSize, int rotation, boolean frontFacing, boolean mirrored) {
        this.frameSize = frameSize;
        this.rotation = rotation;
        this.frontFacing = frontFacing;
        this.mirrored = mirrored;
    }

    /**
     * @return the frame size, null before a camera is open
     */
    @Nullable
    public FrameSize getFrameSize() {
        return frameSize;
    }

    /**
     * @return the clockwise rotation of the frames in degrees
     */
    public int getRotation() {
        return rotation;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Sets the texture the camera draws its preview into.
     */
    public synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Any texture, null included, replaces the stored one.
        previewTexture = surfaceTexture;
    }

    /**
     * @return the texture the camera draws its preview into, null before the preview is made
     */
    @Nullable
    public synchronized SurfaceTexture getPreviewTexture() {
        return previewTexture;
    }
}
