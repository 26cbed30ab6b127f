/*
 * Creates GlOperations by reflection, gives each the chain's fixed size and StateHandler, and runs
 * a source texture through them in the order they were added. render forces every step to draw
 * again and lets a final GlScreenOperation draw directly, while release frees them on the GL
 * thread. An empty chain returns the source unchanged.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.preview.GlScreenOperation;

/**
 * The older preview pipeline: a row of {@link GlOperation}s, each rendering the texture of the one
 * before it, all in one size.
 */
public class OperationChain {

    private final StateHandler stateHandler;
    private final int width;
    private final int height;

    private final List<GlOperation> operations = new ArrayList<>();

    public OperationChain(StateHandler stateHandler, int width, int height) {
        this.stateHandler = stateHandler;
        this.width = width;
        this.height = height;
    }

    /**
     * Appends operations of the given classes, made with their no-argument constructors.
     */
    @SafeVarargs
    public final void addOperations(Class<? extends GlOperation>... operationClasses) {
        for (Class<? extends GlOperation> operationClass : operationClasses) {
            GlOperation operation;
            try {
                // Any failure, such as a missing no-argument constructor or one that throws, is
                // rethrown unchecked with the class name; operations added earlier in the same
                // call stay in the chain.
                operation = operationClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Can't create operation " + operationClass.getName(), e);
            }
            // Size and state handler are set before the operation joins the list, so render never
            // meets one without them.
            operation.setSize(width, height);
            operation.bindStateHandler(stateHandler);
            operations.add(operation);
        }
    }

    /**
     * Renders the source through every operation. The source holds a new frame, so every
     * operation draws again.
     *
     * @param toScreen whether the last operation, a screen operation, draws straight to the bound
     *                 target instead of its own texture
     * @return the last operation's texture, null when it drew to the screen
     */
    @Nullable
    public GlTexture render(GlTexture source, boolean toScreen) {
        GlTexture texture = source;
        // The loop stops as soon as a step returns null, and that null is returned.
        for (int i = 0; i < operations.size() && texture != null; i++) {
            GlOperation operation = operations.get(i);
            operation.flagAsDirty();
            // Only the last step may draw directly; a GlScreenOperation earlier in the chain goes
            // through process like any other. With three operations only i == 2 is checked.
            if (i == operations.size() - 1 && operation instanceof GlScreenOperation) {
                texture = ((GlScreenOperation) operation).renderDirect(texture, toScreen);
            } else {
                texture = operation.process(texture);
            }
        }
        return texture;
    }

    /**
     * Frees the operations' GL resources; GL thread only.
     */
    public void release() {
        for (GlOperation operation : operations) {
            // The operations stay in the list after release.
            operation.releaseGlContext();
        }
    }
}
