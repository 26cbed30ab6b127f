/*
 * Drives swipe selection from the grid's raw touches. startDrag, or a tap remembered by
 * setTouchLocation, arms an anchor. The first one-finger move over the armed cell starts the
 * swipe, each later move over a new cell redraws the range from the anchor, and lifting or
 * cancelling clears it all. draggedPositions records only the cells this swipe turned on, which
 * lets a shrinking range deselect them without touching earlier selections. Leaving selection
 * mode, a second finger, or a grid that may not select ends any swipe at once.
 */
package com.renratro.android.obfuscated;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Selects many cells of a grid with one swipe. In selection mode, a swipe armed by startDrag or
 * setTouchLocation selects every cell between the armed one and the one under the finger as it
 * moves. Moving back shrinks the range again; cells the swipe passed and left are deselected,
 * cells selected before the swipe stay as they were. The swipe ends when the finger lifts.
 *
 * While a swipe selects, the grid does not scroll.
 */
public class SelectionController {

    public final SelectableAdapter adapter;

    /**
     * Screen position of the top left corner of the cell tapped last, or null before the first
     * tap. A swipe that starts on this cell selects from it.
     */
    public int[] touchLocation;

    /**
     * The adapter position the range grows from, armed by startDrag, or NO_POSITION.
     */
    public int anchorPosition = RecyclerView.NO_POSITION;

    /**
     * True from the first move of an armed swipe until the finger lifts.
     */
    public boolean dragging;
    /**
     * The last cell the range was drawn to, so moves within one cell do not redo the range.
     */
    public int lastPosition = RecyclerView.NO_POSITION;

    /**
     * The cells this swipe selected, so they can be deselected when the range shrinks.
     */
    public final Set<Integer> draggedPositions = new HashSet<>();

    public SelectionController(SelectableAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * True while a swipe selects. A tap outside a swipe toggles its cell.
     */
    public boolean isActive() {
        return dragging;
    }

    /**
     * Arms a swipe that selects from the cell at the position, which is already selected. The
     * next move of a finger on the grid grows the range.
     */
    public void startDrag(int position) {
        anchorPosition = position;
        dragging = false;
        // Not dragging yet: the swipe starts on the next move, in beginDrag.
        draggedPositions.clear();
    }

    /**
     * Remembers where the cell just tapped is on the screen, so a swipe starting on it selects
     * from it.
     */
    public void setTouchLocation(int x, int y) {
        touchLocation = new int[]{x, y};
        // A new tap drops an anchor armed earlier; beginDrag works out the anchor from this
        // location instead.
        anchorPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Takes the touches the grid did not pass to a cell, which are the moves of a swipe. Returns
     * true while a swipe selects, so the grid does not scroll meanwhile.
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Swipes select only in selection mode, and only where the grid may select at all.
        if (!adapter.isSelectionMode() || !adapter.selectionEnabled || !(view instanceof RecyclerView)) {
            // This also drops an armed anchor, so the swipe must be armed again once selection
            // mode is back.
            endDrag();
            return false;
        }
        RecyclerView recyclerView = (RecyclerView) view;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Two fingers are a zoom, not a swipe.
                    endDrag();
                    return false;
                }
                int position = findPosition(recyclerView, event.getX(), event.getY());
                // Until a swipe starts, the move is not consumed and the grid may scroll.
                if (!dragging && !beginDrag(recyclerView, position)) {
                    return false;
                }
                // Moves over gaps between cells, where no child is found, keep the range as it
                // was.
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    selectRange(position);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before endDrag clears it, so the lifting touch is consumed only if it ended
                // a swipe.
                boolean wasDragging = dragging;
                endDrag();
                return wasDragging;

            default:
                // ACTION_DOWN and other actions are consumed only while a swipe is running.
                return dragging;
        }
    }

    /**
     * Starts the swipe if one is armed: by startDrag, or by a tap on the cell now under the
     * finger.
     */
    private boolean beginDrag(RecyclerView recyclerView, int position) {
        // Only tries the tapped cell when startDrag armed no anchor.
        if (anchorPosition == RecyclerView.NO_POSITION && touchLocation != null) {
            int[] gridLocation = new int[2];
            recyclerView.getLocationOnScreen(gridLocation);
            // The stored location is in screen coordinates, while the finder works in grid
            // coordinates. One pixel is added so the point lies inside the cell rather than on an
            // edge it shares with a neighbour.
            int tapped = findPosition(recyclerView, touchLocation[0] - gridLocation[0] + 1,
                    touchLocation[1] - gridLocation[1] + 1);
            // The swipe starts only if the finger is still over the tapped cell; a move from
            // anywhere else does not arm it.
            if (tapped != RecyclerView.NO_POSITION && tapped == position) {
                anchorPosition = tapped;
            }
        }
        if (anchorPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        dragging = true;
        // Starting at the anchor means a move that stays on the anchor cell selects nothing new.
        lastPosition = anchorPosition;
        draggedPositions.clear();
        return true;
    }

    /**
     * Selects the cells from the anchor to the position and deselects those this swipe selected
     * earlier that are out of the range now.
     */
    private void selectRange(int position) {
        int from = Math.min(anchorPosition, position);
        int to = Math.max(anchorPosition, position);

        // Iterates a copy, since entries are removed from the set inside the loop.
        for (Integer dragged : new HashSet<>(draggedPositions)) {
            if (dragged < from || dragged > to) {
                draggedPositions.remove(dragged);
                // Positions past the end of the adapter, left over after the list shrank, are only
                // forgotten.
                if (dragged < adapter.getItemCount()) {
                    adapter.setSelected(false, dragged);
                }
            }
        }
        // Cells without a media file and cells already selected are skipped, so only cells this
        // swipe turned on are recorded; the anchor, already selected, never is. Example: anchor 5
        // and a move to 9 record the unselected cells among 6 to 9. Moving back to 7 then
        // deselects 8 and 9 again.
        for (int i = from; i <= to && i < adapter.getItemCount(); i++) {
            ListItem item = adapter.items.get(i);
            if (item.getMediaFile() != null && !adapter.isSelected(item)) {
                adapter.setSelected(true, i);
                // A screen may refuse the selection, for example at its limit of files.
                if (adapter.isSelected(item)) {
                    draggedPositions.add(i);
                }
            }
        }
        lastPosition = position;
    }

    private void endDrag() {
        dragging = false;
        anchorPosition = RecyclerView.NO_POSITION;
        lastPosition = RecyclerView.NO_POSITION;
        draggedPositions.clear();
    }

    /**
     * NO_POSITION when no cell is under the point, or when the child has no adapter position.
     */
    private static int findPosition(RecyclerView recyclerView, float x, float y) {
        View child = recyclerView.findChildViewUnder(x, y);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }
}
