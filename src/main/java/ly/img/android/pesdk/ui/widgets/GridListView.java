/*
 * A vertically scrolling RecyclerView that lays items out in a grid whose column count follows the
 * available width. The constructor reads an optional minimum item width from the styled
 * attributes, installs an empty adapter, and hands that width to the inner
 * GridAutofitLayoutManager. The manager starts with one span. On the next layout pass after its
 * span width changes, it divides the padded width by the span width to pick the column count.
 * Detaching from the window drops the adapter.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.EmptyListAdapter;
import com.renratro.android.obfuscated.ImglyStyleable;

public class GridListView extends RecyclerView {
  public GridListView(Context context) {
    this(context, null);
  }

  @Override
  public void onDetachedFromWindow() {
    // With the adapter cleared, the view shows no items after reattaching until an adapter is set
    // again.
    setAdapter(null);
    super.onDetachedFromWindow();
  }

  @Override
  public void setAdapter(@Nullable Adapter adapter) {
    super.setAdapter(adapter);
  }

  public GridListView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GridListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray a = null;
    if (attrs != null) {
      a = context.getTheme().obtainStyledAttributes(attrs, ImglyStyleable.GridListView, defStyleAttr, 0);
    }

    // -1 stands for no width given, and resolveSpanSize swaps any value of zero or below for the
    // 48dp default.
    int itemMinWidth = -1;
    if (a != null) {
      itemMinWidth = a.getDimensionPixelSize(ImglyStyleable.GridListView_spanSize, -1);
    }

    setHasFixedSize(true);
    // An empty adapter is installed so the list has an adapter before a real one is supplied.
    setAdapter(new EmptyListAdapter());

    LinearLayoutManager layoutManager = new GridAutofitLayoutManager(getContext(), itemMinWidth);
    layoutManager.setOrientation(VERTICAL);
    setLayoutManager(layoutManager);

    setItemAnimator(null);
  }

  /**
   * Keeps spanSize and needsSpanUpdate in step. setSpanSize raises the flag, and onLayoutChildren
   * clears it once it has recomputed the span count.
   */
  public class GridAutofitLayoutManager extends GridLayoutManager {

    /**
     * Width of one span in pixels
     */
    public int spanSize;
    /**
     * Starts true so the first layout with a known size computes the span count.
     */
    public boolean needsSpanUpdate = true;

    public GridAutofitLayoutManager(Context context, int itemMinWidthInPx) {
      // Starts with one span, because the width is not known yet; the real count waits for
      // onLayoutChildren.
      super(context, 1);
      setSpanSize(resolveSpanSize(context, itemMinWidthInPx));
    }

    /**
     * Updates the width of one span; values that are not positive or unchanged are ignored.
     *
     * @param updatedSpanSize the new span width in pixels
     */
    public void setSpanSize(int updatedSpanSize) {
      if (updatedSpanSize <= 0
          || updatedSpanSize == spanSize) {
        return;
      }

      spanSize = updatedSpanSize;
      needsSpanUpdate = true;
    }

    @Override
    public void onLayoutChildren(Recycler recycler, State state) {
      int width = getWidth();
      int height = getHeight();
      // Recomputes only after a span width change and once the view has a nonzero size; otherwise
      // the last span count stays.
      if (needsSpanUpdate
          && spanSize > 0
          && width > 0
          && height > 0) {
        int newSpanCount;
        int totalSpace = getOrientation() == VERTICAL ? width - this.getPaddingRight() - this.getPaddingLeft() : height - this.getPaddingTop() - this.getPaddingBottom();
        // Integer division floors, e.g. 1080px of content with a 144px span gives 7 columns, and a
        // span wider than the space still yields 1.
        newSpanCount = Math.max(1, totalSpace / spanSize);

        setSpanCount(newSpanCount);
        needsSpanUpdate = false;
      }
      super.onLayoutChildren(recycler, state);
    }

    /**
     * Replaces the width value when invalid
     *
     * @param context     the context of the parent view
     * @param spanSizeLog the desired size of one span
     * @return a valid span size
     */
    private int resolveSpanSize(Context context, int spanSizeLog) {
      if (spanSizeLog <= 0) {
        /* Set default columns span size */
        spanSizeLog = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
      }
      return spanSizeLog;
    }
  }
}
