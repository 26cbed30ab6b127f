/*
 * Builds a bare HorizontalListView in a Robolectric activity and feeds it a ListItemBase adapter
 * backed by a DataSourceArrayList of four items. It then checks the child views, labels, selection
 * state and click callbacks, and afterwards adds and removes data to check that the children
 * follow. Every change is followed by layout, which idles the main looper, measures and lays out
 * at a fixed 2000 by 300 pixels and idles again. All items fit at that size, so child index i
 * stays adapter position i throughout.
 */
package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.SpaceFillItem;
import com.renratro.android.obfuscated.StickerOption;
import com.renratro.android.obfuscated.TextToolOption;
import com.renratro.android.obfuscated.ViewIds2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * D3: an editor tool panel's option list: the options of a DataSourceArrayList are shown in a
 * HorizontalListView with their titles, a click selects an option and reaches the panel's
 * listener (an action option is clicked without becoming the selection), and options added to or
 * removed from the list later show at once.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    @Test
    public void optionListShowsSelectsAndFollowsItsData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView listView = new HorizontalListView(activity);
        // The 2000 by 300 size matches the fixed measure specs used in layout.
        activity.setContentView(listView, new ViewGroup.LayoutParams(2000, 300));

        DataSourceArrayList<ListItemBase.ListItem> options = new DataSourceArrayList<>();
        // The filler is position 0, so every option index below starts at 1; its 40 pixel width is
        // asserted further down.
        options.add(new SpaceFillItem(40));
        options.add(new StickerOption(3));
        options.add(new StickerOption(5));
        options.add(new TextToolOption(2));
        // Records clicked items in order, so clicked.get(2) below is the third click.
        final List<Object> clicked = new ArrayList<>();
        ListItemBase adapter = new ListItemBase();
        adapter.setData(options);
        adapter.setOnItemClickListener(new ListItemBase.OnItemClickListener<OptionItem>() {
            @Override
            public void onItemClick(OptionItem item) {
                clicked.add(item);
            }
        });
        listView.setAdapter(adapter);
        layout(listView);

        // Four children for four items: the filler counts as a child even though no label is read
        // from it.
        assertEquals(4, listView.getChildCount());
        assertEquals("Flip H", label(listView, 1));
        assertEquals("Straighten", label(listView, 2));
        assertEquals("Font", label(listView, 3));
        // the space filler is as wide as asked, along the list
        assertEquals(40, listView.getChildAt(0).getWidth());

        click(listView, 1);
        assertEquals(1, clicked.size());
        assertSame(options.get(1), clicked.get(0));
        // getSelectedIndex counts the filler at 0, so the first option clicked is index 1.
        assertEquals(1, adapter.getSelectedIndex());
        assertTrue(holder(listView, 1).isSelected());

        // Selecting index 2 clears index 1, so only one holder is selected at a time.
        click(listView, 2);
        assertEquals(2, adapter.getSelectedIndex());
        assertFalse(holder(listView, 1).isSelected());
        assertTrue(holder(listView, 2).isSelected());

        // a text tool action is clicked but never becomes the selection
        click(listView, 3);
        assertSame(options.get(3), clicked.get(2));
        // The selection stays at 2 even though the listener received the text option as the third
        // click.
        assertEquals(2, adapter.getSelectedIndex());
        assertFalse(holder(listView, 3).isSelected());

        // the adapter follows its data source
        options.add(new StickerOption(7));
        layout(listView);
        assertEquals(5, listView.getChildCount());
        assertEquals("Delete", label(listView, 4));
        // Removing position 1 moves the selected item from index 2 to 1, and the asserted selected
        // index follows the item rather than the old position.
        options.remove(1);
        layout(listView);
        assertEquals(4, listView.getChildCount());
        assertEquals("Straighten", label(listView, 1));
        assertEquals(1, adapter.getSelectedIndex());
    }

    /**
     * Reads the label TextView inside the child at index, counting the filler as 0.
     */
    private static String label(HorizontalListView listView, int index) {
        return ((TextView) listView.getChildAt(index).findViewById(ViewIds2.label)).getText().toString();
    }

    private static View holder(HorizontalListView listView, int index) {
        return listView.getChildAt(index).findViewById(ViewIds2.contentHolder);
    }

    /**
     * Clicks the content holder, then runs a full layout so selection changes reach the views
     * before asserting.
     */
    private static void click(HorizontalListView listView, int index) {
        holder(listView, index).performClick();
        layout(listView);
    }

    /**
     * Idles before measuring so posted adapter updates are applied, and again after layout so work
     * posted during layout runs too.
     */
    private static void layout(View view) {
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 300);
        ShadowLooper.idleMainLooper();
    }
}
