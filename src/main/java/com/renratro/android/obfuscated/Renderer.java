/*
 * Builds a linked chain of PropertyDelegates from an array of classes, then drives it.
 * setOperations creates each class, binds the shared StateHandler and the headless flag to it, and
 * links it after the previous one. render hands the frame to the chain's head, so setOperations
 * must run before render does anything.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Renders an editor's operations without a preview view, on the thread that holds the GL
 * context: the operations are made for the state handler and linked in the given order, for the
 * preview chain and the export chain alike.
 */
public class Renderer {

    @NonNull
    private final StateHandler stateHandler;
    private final boolean headless;
    @Nullable
    private PropertyDelegates firstOperation;

    /**
     * @param headless whether no preview is shown, which the operations are told
     */
    public Renderer(@NonNull StateHandler stateHandler, boolean headless) {
        this.stateHandler = stateHandler;
        this.headless = headless;
    }

    public void setOperations(@NonNull Class<? extends PropertyDelegates>[] operationClasses) {
        PropertyDelegates first = null;
        PropertyDelegates previous = null;
        for (Class<? extends PropertyDelegates> operationClass : operationClasses) {
            PropertyDelegates operation;
            try {
                // newInstance needs an accessible no-argument constructor; a class that fails is
                // logged and left out, and the chain closes over the gap, so classes A, B, C with
                // B failing give A then C.
                operation = operationClass.newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e("PESDK", "Operation " + operationClass.getName() + " can not be created", e);
                continue;
            }
            operation.bindStateHandler(stateHandler);
            operation.setHeadlessRendered(headless);
            // The first operation created heads the chain; every later one is linked from its
            // predecessor as both the next operation and the next export operation, so the preview
            // and export chains are the same.
            if (previous == null) {
                first = operation;
            } else {
                previous.setNextOperation(operation);
                previous.setNextExportOperation(operation);
            }
            previous = operation;
        }
        // Assigned only after the loop, so the new chain replaces the old one whole; an empty
        // array leaves it null.
        firstOperation = first;
    }

    /**
     * Renders the chain once, from its last operation.
     *
     * @param withUI true for a preview frame, false for an export step
     */
    public void render(boolean withUI) {
        if (firstOperation != null) {
            firstOperation.render(withUI);
        }
    }
}
