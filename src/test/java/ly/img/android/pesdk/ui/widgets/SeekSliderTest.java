/*
 * Puts a SeekSlider of 1000 by 100 pixels into a laid-out activity, gives it the range -100 to 100
 * with a snap value of 0, and sends it synthetic touches through touch. A listener records every
 * changed and committed value. The drag checks that the value stops at the maximum, is pulled to 0
 * within snapThreshold, and is committed once on ACTION_UP. A separate down and up at x 0 then
 * checks a tap.
 */
package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * D3: the slider of the editor's adjustment tools: dragging its thumb sets the value between its
 * minimum and maximum, a touch near the snap value sticks to it, the value is committed when the
 * finger lifts, and a tap off the thumb moves the thumb there.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekSliderTest {

    @Test
    public void dragSetsSnapsAndCommitsTheValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeekSlider slider = new SeekSlider(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(slider, new FrameLayout.LayoutParams(1000, 100));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Layout comes first so the slider has its 1000 pixel width when percentageToX and the
        // touch x values are used.
        root.layout(0, 0, 1000, 100);
        ShadowLooper.idleMainLooper();

        slider.setMin(-100);
        slider.setMax(100);
        slider.setValue(0);
        // The snap value 0 is the middle of -100..100, where the value starts.
        slider.setSnapValue(0f);
        final List<Float> changed = new ArrayList<>();
        final List<Float> committed = new ArrayList<>();
        slider.setOnSeekBarChangeListener(new SeekSlider.OnSeekBarChangeListener() {
            @Override
            public void onValueChanged(SeekSlider seekSlider, float value) {
                changed.add(value);
            }

            @Override
            public void onValueCommitted(SeekSlider seekSlider, float value) {
                committed.add(value);
            }
        });

        // Pixel x of the 50% point, value 0 here; the first touch lands on the thumb, so the moves
        // that follow count as a drag.
        float center = slider.percentageToX(0.5f);
        touch(slider, MotionEvent.ACTION_DOWN, center);
        touch(slider, MotionEvent.ACTION_MOVE, 990);
        // x 990 already gives the maximum 100, so the value is held at the end of the range.
        assertEquals(100f, slider.getValue(), 0.001f);
        // a few pixels off the snap value still give the snap value
        touch(slider, MotionEvent.ACTION_MOVE, center + slider.snapThreshold / 2f);
        // At half of snapThreshold from the 0 point the value is exactly 0, not a nearby value.
        assertEquals(0f, slider.getValue(), 0f);
        touch(slider, MotionEvent.ACTION_MOVE, 990);
        touch(slider, MotionEvent.ACTION_UP, 990);
        assertEquals(100f, slider.getValue(), 0.001f);
        assertEquals(100f, changed.get(changed.size() - 1), 0.001f);
        // Three moves produced changes but only ACTION_UP committed, once, with the final 100.
        assertEquals(1, committed.size());
        assertEquals(100f, committed.get(0), 0.001f);

        // a tap off the thumb, at the far left, moves it to the minimum
        touch(slider, MotionEvent.ACTION_DOWN, 0);
        touch(slider, MotionEvent.ACTION_UP, 0);
        // The down at x 0 was off the thumb, so the tap alone sets -100 and commits it as the
        // latest entry.
        assertEquals(-100f, slider.getValue(), 0.001f);
        assertEquals(-100f, committed.get(committed.size() - 1), 0.001f);
    }

    /**
     * Sends one event at y 50, the slider's vertical middle, and recycles the MotionEvent after
     * dispatch.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
