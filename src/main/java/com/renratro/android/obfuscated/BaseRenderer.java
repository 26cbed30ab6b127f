/*
 * Draws layers through an optional filter pass that uses two offscreen framebuffers. Each call to
 * activateLayer first handles any pending release work. With no filter it hands straight to the
 * superclass. With a filter, the superclass draws into the first buffer, the filter writes into
 * the second buffer under renderLock, and the second buffer is drawn at the bounds size. The
 * framebuffers are created lazily and resized by setBounds. release and releaseFramebuffers free
 * them, and the next filtered draw allocates them again.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.filter.ResourceHandle;
import com.hw.photomovie.opengl.GlFrameBuffer;
import com.hw.photomovie.opengl.ItemMarker;
import com.hw.photomovie.segment.CloneableLayer;
import com.hw.photomovie.segment.Loader;

import java.util.List;

public abstract class BaseRenderer extends LayerHost<ItemMarker> {

    /**
     * When null, activateLayer skips the framebuffers entirely; while non-null it is read again
     * under renderLock right before it is applied.
     */
    public ResourceHandle filter;

    /**
     * Written from other threads, hence volatile; the next activateLayer reads it, clears it and
     * fires it once on the main looper.
     */
    public volatile OnReleaseCallback pendingCallback;
    /**
     * Destroyed and cleared by the next activateLayer; that check is not made under lock.
     */
    public volatile List<Loader<ItemMarker>> pendingRenderables;


    public GlFrameBuffer framebuffer;
    public GlFrameBuffer secondFramebuffer;

    /**
     * Guards the read-and-clear of pendingCallback so that two holders of this lock cannot both
     * fire the same callback.
     */
    public Object lock = new Object();

    /**
     * Held for the whole filter.apply call in activateLayer; other code taking it waits until a
     * filter pass finishes.
     */
    public Object renderLock = new Object();

    public BaseRenderer() {
    }

    /**
     * Shares the same filter object rather than copying it; the overlay is cloned only when it is
     * a CloneableLayer and is otherwise left unset; framebuffers are not copied and get allocated
     * on the first filtered draw.
     */
    public BaseRenderer(BaseRenderer renderer) {
        this.filter = renderer.filter;

        if (renderer.overlay instanceof CloneableLayer) {
            this.overlay = ((CloneableLayer) renderer.overlay).clone();
        }

    }

    public ResourceHandle getFilter() {
        return filter;
    }

    /**
     * Reallocates only when buffers already exist and their size differs, e.g. 100x50 buffers and
     * setBounds(0,0,200,50) give width 200, so both are rebuilt at 200x50; with no buffers,
     * allocation waits until activateLayer.
     */
    @Override
    public void setBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        if (framebuffer != null) {
            if (framebuffer.getWidth() != (r - l) || framebuffer.getHeight() != (b - t)) {
                allocateFramebuffers(r - l, b - t);
            }
        }
    }

    /**
     * Releases any existing buffers before replacing them so their GL objects are not leaked; both
     * new buffers always get the same size.
     */
    public final void allocateFramebuffers(int width, int height) {
        if (this.framebuffer != null) {
            this.framebuffer.release();
        }
        if (this.secondFramebuffer != null) {
            this.secondFramebuffer.release();
        }

        this.framebuffer = new GlFrameBuffer();
        this.framebuffer.setSize(width, height);

        this.secondFramebuffer = new GlFrameBuffer();
        this.secondFramebuffer.setSize(width, height);
    }

    @Override
    public void activateLayer(int layerIndex) {
        synchronized (lock) {
            if (this.pendingCallback != null) {
                // Copying to a local and nulling the field inside the lock makes sure only one
                // caller posts this callback.
                final OnReleaseCallback callback = this.pendingCallback;
                this.pendingCallback = null;
                // onReleased runs later on the main looper, not on the thread that is drawing.
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReleased();
                    }
                });
            }
        }
        if (this.pendingRenderables != null) {
            releaseRenderables(this.pendingRenderables);
            this.pendingRenderables = null;
        }

        // Without a filter no framebuffer is bound, so the superclass draws directly into whatever
        // target is current.
        if (filter == null) {
            super.activateLayer(layerIndex);
            return;
        }
        if (this.framebuffer == null || this.secondFramebuffer == null) {
            allocateFramebuffers(bounds.width(), bounds.height());
        }

        // Saves the framebuffer bound by the caller, so the restore below returns to that target
        // rather than assuming the default one.
        int[] defaultFramebuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, defaultFramebuffer, 0);

        // Render into the first framebuffer, filter it into the second one and draw that result.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer.getHandle());

        // Render the item.
        super.activateLayer(layerIndex);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFramebuffer[0]);

        item.bind();
        synchronized (renderLock) {
            // Checked again under the lock because the filter field can be changed while the layer
            // was drawing.
            if (filter != null) {
                this.filter.apply(this.groups, layerIndex, this.framebuffer, this.secondFramebuffer);
            }
        }
        item.unbind();

        // Draws the filtered result from the origin across the full bounds width and height.
        item.draw(this.secondFramebuffer, 0, 0, bounds.width(), bounds.height());
    }

    public void release() {
        // Keeps only the current group if there is one; otherwise passes null.
        setGroups(groups != null && groups.getCurrent() != null ? groups.getCurrent() : null);

        hideOverlay();

        releaseFramebuffers();

        if (this.filter != null) {
            this.filter.release();
        }

        item.reset();

        // Notifies only after the overlay, framebuffers, filter and item have all been released.
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Nulling the fields makes the next filtered activateLayer allocate fresh buffers at the
     * current bounds.
     */
    public void releaseFramebuffers() {
        if (this.framebuffer != null) {
            this.framebuffer.release();
            this.framebuffer = null;
        }
        if (this.secondFramebuffer != null) {
            this.secondFramebuffer.release();
            this.secondFramebuffer = null;
        }
    }

    /**
     * Marks each loader released before destroying it, then resets the item once after the whole
     * list.
     */
    public void releaseRenderables(List<Loader<ItemMarker>> renderables) {
        for (Loader<ItemMarker> layer : renderables) {
            layer.setReleased(true);
            layer.destroy();
        }
        if (item != null) {
            item.reset();
        }
    }

    /**
     * Creates a Handler on the main looper each time and returns at once; the runnable executes
     * later.
     */
    public final void postToMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }


    public interface OnReleaseCallback {
        void onReleased();
    }
}
