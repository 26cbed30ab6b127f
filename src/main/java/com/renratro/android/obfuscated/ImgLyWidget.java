/*
 * Ties a widget's event registration to its time in the window. On attach it looks up the editor's
 * state handler from its context, calls onAttach, then registers. On detach it unregisters, calls
 * onDetach and drops the handler. Subclasses override the two hooks for setup and teardown.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Base of the editor's composed widgets, such as its float slider, progress view, title bar and
 * tool container: a layout the widget inflates its parts into. While it is in the window it is
 * registered with the editor's state handler, so it receives the events its listener handler
 * declares.
 */
public class ImgLyWidget extends RelativeLayout {

    /**
     * Null while detached, in edit mode, or when no state handler was found; detach uses it to
     * decide whether there is anything to undo.
     */
    @Nullable
    private StateHandler attachedStateHandler;

    public ImgLyWidget(Context context) {
        this(context, null);
    }

    public ImgLyWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor preview, where no editor exists.
        if (!isInEditMode()) {
            try {
                attachedStateHandler = StateHandler.findInViewContext(getContext());
            } catch (StateHandler.StateHandlerNotFoundException e) {
                // Outside an editor there are no events to receive.
                return;
            }
            // onAttach runs before registration so the subclass is set up before the first event
            // can arrive.
            onAttach(attachedStateHandler);
            attachedStateHandler.registerListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachedStateHandler != null) {
            attachedStateHandler.unregisterListener(this);
            onDetach(attachedStateHandler);
            attachedStateHandler = null;
        }
    }

    /**
     * Called when the widget enters the window of an editor, before it receives events.
     */
    public void onAttach(StateHandler stateHandler) {
    }

    /**
     * Called when the widget leaves the window of its editor.
     */
    public void onDetach(StateHandler stateHandler) {
    }
}
