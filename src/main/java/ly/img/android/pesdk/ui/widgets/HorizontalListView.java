/*
 * A horizontally scrolling RecyclerView for strips of list items, with optional fade-and-slide
 * item animations chosen by a styled attribute or by setAnimated. Flings are slowed and touches
 * with several pointers are ignored. On API 29 and later both screen edges are excluded from
 * system gestures, so swipes there scroll the list. Scrolling to an item looks up its position in
 * a ListItemBase adapter and drives a smooth scroller: PositionScroller moves in fixed short
 * times, and CenteringScroller also aligns the item's center with the list's center.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.EmptyListAdapter;
import com.renratro.android.obfuscated.ImglyStyleable;
import com.renratro.android.obfuscated.ListItemBase.ListItem;
import com.renratro.android.obfuscated.FadeSlideItemAnimator;
import com.renratro.android.obfuscated.ListItemBase;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends RecyclerView {
  /**
   * Static, so it is shared by all instances; onTouchEvent drops any event whose event time equals
   * it.
   */
  public static long lastTouchTime = -1;
  public Rect leftEdgeRect = new Rect();
  public Rect rightEdgeRect = new Rect();
  /**
   * Reused on every layout so no new list or rects are allocated each pass.
   */
  public List<Rect> gestureExclusionRects = new ArrayList<>();
  public LinearLayoutManager layoutManager;

  public HorizontalListView(Context context) {
    this(context, null);
  }

  public HorizontalListView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public HorizontalListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // super.setAdapter is called directly, so the overloads declared below are not involved while
    // the view is being built.
    super.setAdapter(new EmptyListAdapter());

    boolean animateItems = false;
    if (attrs != null) {
      TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ImglyStyleable.HorizontalListView, defStyleAttr, 0);
      animateItems = ta.getBoolean(ImglyStyleable.HorizontalListView_animateItems, false);
    }

    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    layoutManager.setItemPrefetchEnabled(true);
    // Prefetches six items when this list is nested inside another scrolling list, so its first
    // items are ready when it scrolls in.
    layoutManager.setInitialPrefetchItemCount(6);
    setLayoutManager(layoutManager);

    if (animateItems) {
      enableAnimations();
    } else {
      // A null animator makes adapter changes apply instantly.
      setItemAnimator(null);
    }
  }

  public void enableAnimations() {
    RecyclerView.ItemAnimator itemAnimator = new FadeSlideItemAnimator();
    itemAnimator.setAddDuration(300);
    // Zero change duration shows item content updates at once, while adds, moves and removes take
    // 300ms.
    itemAnimator.setChangeDuration(0);
    itemAnimator.setMoveDuration(300);
    itemAnimator.setRemoveDuration(300);
    setItemAnimator(itemAnimator);
  }

  @Deprecated
  @Override
  public void setAdapter(@Nullable Adapter adapter) {
    super.setAdapter(adapter);
  }

  public void setAdapter(@Nullable ListItemBase adapter) {
    super.setAdapter(adapter);
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // Halves only the horizontal velocity, e.g. a fling at 4000px/s travels as 2000px/s; vertical
    // velocity passes through unchanged.
    return super.fling((int) (velocityX * 0.5), velocityY);
  }

  @Override
  public void onDetachedFromWindow() {
    // Swaps in an empty adapter rather than null, so the view still has an adapter after detach
    // while the real one is let go.
    super.setAdapter(new EmptyListAdapter());
    super.onDetachedFromWindow();
  }

  @Override
  public void smoothScrollToPosition(int position) {
    // Routes every smooth scroll through PositionScroller with no centering.
    scrollToPositionCentered(position, false);
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Gesture insets and exclusion rects exist only from API 29 on.
    if (Build.VERSION.SDK_INT >= 29) {
      WindowInsets rootWindowInsets = getRootView().getRootWindowInsets();
      Insets systemGestureInsets = rootWindowInsets.getSystemGestureInsets();
      // Each rect spans the full height and is as wide as the system gesture inset on its side,
      // placed flush with that edge of this view.
      leftEdgeRect.set(0, 0, systemGestureInsets.left, getHeight());
      rightEdgeRect.set(getWidth() - systemGestureInsets.right, 0, getWidth(), getHeight());

      gestureExclusionRects.clear();
      gestureExclusionRects.add(leftEdgeRect);
      gestureExclusionRects.add(rightEdgeRect);

      setSystemGestureExclusionRects(gestureExclusionRects);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Multi-touch events are rejected without scrolling, and so is an event whose time matches
    // lastTouchTime.
    if (lastTouchTime == e.getEventTime() || e.getPointerCount() != 1) {
      return false;
    }
    return super.onTouchEvent(e);
  }


  public void setAnimated(boolean animated) {
    if (animated) {
      enableAnimations();
    } else {
      setItemAnimator(null);
    }
  }

  public static class PositionScroller extends LinearSmoothScroller {
    public PositionScroller(Context context) {
      super(context);
    }

    @Override
    public int calculateTimeForScrolling(int dx) {
      // Ignores distance: a zero-length step takes 5ms and any other takes 60ms, so the scroll
      // finishes quickly however far the target is.
      return dx < 1 ? 5 : 60;
    }
  }

  public static class CenteringScroller extends PositionScroller {

    public CenteringScroller(Context context) {
      super(context);
    }

    /**
     * Returns the box center minus the view center, e.g. a box of 0..1000 and a view of 100..300
     * give 500 - 200 = 300, moving the view so its center lands at 500. snapPreference is ignored.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
      // We want to center the view
      return ((boxStart + (boxEnd - boxStart) / 2) -
          (viewStart + (viewEnd - viewStart) / 2));
    }
  }

  public void scrollToPositionCentered(int index, boolean smooth) {
    RecyclerView.SmoothScroller smoothScroller;
    if (smooth) {
      smoothScroller = new CenteringScroller(getContext());
    } else {
      smoothScroller = new PositionScroller(getContext());
    }

    smoothScroller.setTargetPosition(index);
    // Uses whichever layout manager is installed on the view at the time of the call.
    getLayoutManager().startSmoothScroll(smoothScroller);
  }

  public void scrollToItem(@NonNull ListItem item) {
    scrollToItemCentered(item, false);
  }

  public void scrollToItemCentered(@NonNull ListItem item, boolean withCentering) {
    Adapter adapter = getAdapter();
    if (adapter instanceof ListItemBase) {
      ListItemBase listItemBase = (ListItemBase) adapter;
      int position = listItemBase.indexOf(item);

      if (withCentering) {
        scrollToPositionCentered(position, true);
      } else if (getChildCount() > 0) {
        // Targets the following item, clamped to the last index, e.g. item 4 of 10 aims at 5 while
        // item 9 stays at 9, so the chosen item comes into view along with its neighbour. This is
        // skipped while there are no children, as before the first layout.
        int targetPosition = Math.min(position + 1, listItemBase.getItemCount() - 1);
        scrollToPositionCentered(targetPosition, false);
      }

    }
  }

  public void scrollToItemWithOffset(@NonNull ListItem item, int offset) {
    Adapter adapter = getAdapter();
    if (adapter instanceof ListItemBase) {
      ListItemBase listItemBase = (ListItemBase) adapter;
      int position = listItemBase.indexOf(item);

      // Jumps without animation, placing the item offset pixels from the start edge through the
      // layoutManager field.
      layoutManager.scrollToPositionWithOffset(position, offset);
    }
  }
}
