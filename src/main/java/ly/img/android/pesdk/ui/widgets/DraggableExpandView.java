/*
 * Shows or hides all its children at once from a single flag, expanded, which every change passes
 * on through applyExpanded. A touch gesture is judged only by where it ends relative to where it
 * began: ending higher expands, ending lower collapses, and ending at the same height changes
 * nothing. setExpandable(false) also collapses, and expand() then does nothing until expandable is
 * set again.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A container whose content the user drags open: dragging up shows the content, dragging down or
 * {@link #collapse()} hides it again. While it is not expandable the content stays hidden; a new
 * view is expandable (the sticker tool opens its grid with {@link #expand()}).
 */
public class DraggableExpandView extends FrameLayout {

    private boolean expandable = true;
    private boolean expanded = false;
    private float downY;

    public DraggableExpandView(@NonNull Context context) {
        this(context, null);
    }

    public DraggableExpandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children inflated from layout start hidden, since expanded is false at first. Children
        // added later keep their own visibility until the next change.
        applyExpanded();
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        if (!expandable) {
            expanded = false;
        }
        applyExpanded();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expandable) {
            expanded = true;
            applyExpanded();
        }
    }

    public void collapse() {
        expanded = false;
        applyExpanded();
    }

    private void applyExpanded() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for the down event when not expandable makes Android send no
                // further events of this gesture to the view.
                downY = event.getY();
                return expandable;
            case MotionEvent.ACTION_UP:
                // Example: a down at y 300 and an up at y 120 give -180, so the content expands;
                // an up at y 340 gives 40, so it collapses.
                float distance = event.getY() - downY;
                if (distance < 0) {
                    expand();
                } else if (distance > 0) {
                    collapse();
                }
                return true;
            default:
                return expandable;
        }
    }
}
