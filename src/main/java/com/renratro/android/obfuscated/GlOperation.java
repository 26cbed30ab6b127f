package com.renratro.android.obfuscated;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A step of the older preview pipeline ({@link OperationChain}): it takes the texture of the step
 * before it and renders its own, in the chain's size. Its GL resources are made by glSetup on the
 * GL thread before its first render, and again after the GL context was released.
 */
public abstract class GlOperation extends Operation {

    protected int width;
    protected int height;

    private boolean isSetup = false;
    private volatile boolean dirty = true;

    /**
     * Sets the size of the textures the operation renders.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Takes the settings the operation reads from the editor's state.
     */
    public abstract void bindStateHandler(StateHandler stateHandler);

    /**
     * Makes the operation's programs and textures; GL thread only.
     */
    public abstract void glSetup();

    /**
     * Renders the operation's output from the input texture.
     *
     * @return the output, or null when drawn straight to the bound target
     */
    @Nullable
    public abstract GlTexture render(GlTexture texture);

    /**
     * Sets the operation up if needed and renders it; the operation is clean afterwards.
     */
    @Nullable
    public GlTexture process(GlTexture texture) {
        if (!isSetup) {
            glSetup();
            isSetup = true;
            dirty = true;
        }
        GlTexture result = render(texture);
        dirty = false;
        return result;
    }

    /**
     * Marks the output as outdated, so that the next render draws it again.
     */
    @AnyThread
    public void flagAsDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    protected void onRelease() {
        isSetup = false;
    }
}
