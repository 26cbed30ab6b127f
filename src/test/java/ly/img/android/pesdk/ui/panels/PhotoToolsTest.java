/*
 * Drives the photo editor through Robolectric the way a user would. Each tool is opened from the
 * main tool menu, its UI changes one settings model, and the title bar's accept returns to the
 * menu. The menu's undo and redo quick options are then tapped to check that the latest step is
 * rolled back and restored. All helpers share the editor and its StateHandler built before each
 * test, and each ends by running the main looper so posted UI work lands before the next
 * assertion. The tools must run in this fixed order, because every undo also checks that values
 * set by the tool before it survive.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.obfuscated.EditorSaveButton;
import com.renratro.android.obfuscated.FilterItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.ToolItem;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.ViewIds3;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * D3, part 2: in the editor opened from the viewer, each photo tool opens from the tool menu and changes its
 * settings; the menu's undo restores the earlier value and redo sets it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class PhotoToolsTest {

    /**
     * Editor activity built afresh for each test in openEditorFromViewer; every helper looks up
     * its views in this activity's window.
     */
    private PhotoEditorActivity editor;
    /**
     * The editor's StateHandler, from which each settings model and the UiStateMenu that names the
     * current panel are read.
     */
    private StateHandler state;

    @Before
    public void openEditorFromViewer() throws Exception {
        // The stub backend is started before the editor is built and stopped in stopServer after
        // each test, so every start is paired with one stop.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        editor = CloudAccount.editorFromViewer(RuntimeEnvironment.getApplication());
        state = editor.getStateHandler();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void eachToolChangesItsSettingsWithUndoAndRedo() {
        // Transform: the rotate button turns the photo
        TransformSettings transform = state.getStateModel(TransformSettings.class);
        // openTool returns whichever panel the menu made current, so this cast holds only if the
        // tool id opens a TransformToolPanel; any other panel fails here with ClassCastException.
        TransformToolPanel transformPanel = (TransformToolPanel) openTool("imgly_tool_transform");
        assertNotNull(transformPanel.optionList.getAdapter());
        transformPanel.rotateButton.performClick();
        // One rotate click takes the orientation from 0 to 270; the undo below returning it to 0
        // confirms the starting value.
        assertEquals(270, transform.getOrientation());
        accept();
        // After accept, undo (0) rolls back the whole rotation and redo (1) sets 270 again.
        clickQuickOption(0);
        assertEquals(0, transform.getOrientation());
        clickQuickOption(1);
        assertEquals(270, transform.getOrientation());

        // Adjust: a tap three quarters along the brightness slider moves brightness there
        ColorAdjustmentSettings adjustments = state.getStateModel(ColorAdjustmentSettings.class);
        AdjustmentToolPanel adjustPanel = (AdjustmentToolPanel) openTool("imgly_tool_adjustment");
        // 7 is compared with OptionItem.getId() inside clickEntry, so it is an option id, not a
        // list position.
        clickEntry(adjustPanel.optionList, 7);
        SeekSlider slider = adjustPanel.seekSlider;
        long now = SystemClock.uptimeMillis();
        // For a slider 1000 pixels wide, x would be 750; the touches use half the height so they
        // land inside the view.
        float x = slider.getWidth() * 0.75f;
        // Down and up at the same x, 50 ms apart, form a tap with no move events, so the value
        // comes from the tap position alone.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        float brightness = adjustments.getBrightness();
        assertTrue(brightness > 0f);
        // The settings model must hold exactly the slider's value, to within 1e-6.
        assertEquals(slider.getValue(), brightness, 1e-6f);
        // leaving brightness keeps it as a step of the panel's own history, which its undo toggle (id 0) follows
        clickEntry(adjustPanel.optionList, 7);
        // Lets any work posted by the second click run before the quick options are read.
        ShadowLooper.idleMainLooper();
        // Counts the panel's ToggleOption entries with id 0; exactly one must exist and be
        // enabled, which shows the panel has a step to undo.
        int undoToggles = 0;
        for (OptionItem option : adjustPanel.quickOptions) {
            if (option instanceof ly.img.android.pesdk.ui.panels.item.ToggleOption && option.getId() == 0) {
                assertTrue(option.isEnabled());
                undoToggles++;
            }
        }
        assertEquals(1, undoToggles);
        accept();
        // The menu's undo resets brightness to 0 while the earlier rotation of 270 stays, so each
        // tool visit is undone as its own step.
        clickQuickOption(0);
        assertEquals(0f, adjustments.getBrightness(), 0f);
        assertEquals(270, transform.getOrientation());
        clickQuickOption(1);
        assertEquals(brightness, adjustments.getBrightness(), 0f);

        // Focus: choosing radial sets the focus mode
        FocusSettings focus = state.getStateModel(FocusSettings.class);
        FocusToolPanel focusPanel = (FocusToolPanel) openTool("imgly_tool_focus");
        // The radial option's id is taken as the enum ordinal, so this relies on the focus list's
        // ids following MODE's declaration order.
        clickEntry(focusPanel.optionList, FocusSettings.MODE.RADIAL.ordinal());
        assertEquals(FocusSettings.MODE.RADIAL, focus.getFocusMode());
        accept();
        clickQuickOption(0);
        // Undo returns the mode to NO_FOCUS and leaves the brightness from the adjust step
        // untouched.
        assertEquals(FocusSettings.MODE.NO_FOCUS, focus.getFocusMode());
        assertEquals(brightness, adjustments.getBrightness(), 0f);
        clickQuickOption(1);
        assertEquals(FocusSettings.MODE.RADIAL, focus.getFocusMode());

        // Filter: choosing a filter in the list sets it
        FilterSettings filters = state.getStateModel(FilterSettings.class);
        FilterToolPanel filterPanel = (FilterToolPanel) openTool("imgly_tool_filter");
        // clickFilter returns the holder it clicked; that holder stays bound to the chosen entry,
        // so its value text can be read after the intensity changes.
        ImageFilterViewHolder k2 = (ImageFilterViewHolder) clickFilter(filterPanel.optionList, "imgly_lut_k2");
        assertEquals("imgly_lut_k2", filters.readFilterValue().getId());
        // the chosen entry shows the filter's intensity and follows it
        filters.setFilterIntensity(0.46f);
        // An intensity of 0.46 must appear as the text 46% once idling lets the holder refresh.
        ShadowLooper.idleMainLooper();
        assertEquals("46%", k2.getValueTextView().getText().toString());
        accept();
        clickQuickOption(0);
        // Undo brings back imgly_filter_none, the filter in place before this tool opened.
        assertEquals("imgly_filter_none", filters.readFilterValue().getId());
        assertEquals(brightness, adjustments.getBrightness(), 0f);
        clickQuickOption(1);
        assertEquals("imgly_lut_k2", filters.readFilterValue().getId());

        // Cancel after a change asks first; discarding hands RESULT_CANCELED back
        editor.onBackPressed();
        // The confirmation's button is looked up in the editor's own window, so the dialog's views
        // must be part of it.
        View discard = editor.findViewById(ViewIds2.agreeButton);
        assertNotNull(discard);
        discard.performClick();
        // Discarding finishes the activity, and the result code read through Robolectric's shadow
        // is RESULT_CANCELED.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(editor).getResultCode());
    }

    /**
     * Waits for the menu panel, clicks the tool entry whose ToolItem id matches, and returns the
     * panel that becomes current once its layout is attached. The first attached call makes sure
     * the tool list's views exist before they are searched, and every adapter entry is cast to
     * ToolItem. An unknown id clicks nothing, so the menu panel stays current, is returned, and
     * the caller's cast fails.
     */
    private AbstractToolPanel openTool(String toolId) {
        attached(state.getStateModel(UiStateMenu.class).getCurrentPanel());
        RecyclerView tools = editor.findViewById(ViewIds3.optionList);
        List<?> items = ((ListItemBase) tools.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (toolId.equals(((ToolItem) items.get(i)).getToolId())) {
                // getChildAt(i) is adapter position i only while the tool list is laid out from
                // its first entry and not scrolled.
                tools.getChildAt(i).findViewById(ViewIds2.contentHolder).performClick();
            }
        }
        AbstractToolPanel panel = state.getStateModel(UiStateMenu.class).getCurrentPanel();
        attached(panel);
        // One more second of main-looper time lets the new panel finish opening before isInited is
        // asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(panel.isInited());
        return panel;
    }

    /** Waits until the panel's layout, inflated on a worker thread, is attached. */
    private static void attached(AbstractToolPanel panel) {
        // Polls for up to 30 seconds of wall time and returns quietly on timeout, so a panel that
        // never inits fails at the caller's isInited assertion instead.
        for (long end = System.currentTimeMillis() + 30000; !panel.isInited() && System.currentTimeMillis() < end; ) {
            // Each round advances the main looper 10 ms so its posted work runs, then sleeps 10 ms
            // of real time so the worker thread can progress.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks every option whose OptionItem id equals id, scrolling it into view first. With no
     * match nothing is clicked and no error is raised; an entry that is not an OptionItem makes
     * the cast throw.
     */
    private static void clickEntry(RecyclerView list, int id) {
        List<?> items = ((ListItemBase) list.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (((OptionItem) items.get(i)).getId() == id) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                // findViewHolderForAdapterPosition gives null for a position that is not laid out,
                // which is why the scroll and idle come first.
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds2.contentHolder).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Works like clickEntry but matches FilterItem ids with equals, and returns the last holder
     * clicked, or null when no entry has the id.
     */
    private static RecyclerView.ViewHolder clickFilter(RecyclerView list, String id) {
        List<?> items = ((ListItemBase) list.getAdapter()).getData();
        RecyclerView.ViewHolder clicked = null;
        for (int i = 0; i < items.size(); i++) {
            if (((FilterItem) items.get(i)).getId().equals(id)) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                clicked = list.findViewHolderForAdapterPosition(i);
                clicked.itemView.findViewById(ViewIds2.contentHolder).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return clicked;
    }

    /**
     * Taps the accept button of the title bar, which leaves the tool and keeps its changes.
     */
    private void accept() {
        // The accept button is found by its type among the action bar's direct children, not by an
        // id.
        ViewGroup titleBar = editor.findViewById(ViewIds3.imglyActionBar);
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            if (titleBar.getChildAt(i) instanceof EditorSaveButton) {
                titleBar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // The menu panel must be current again after accepting, and every following openTool
        // relies on that.
        assertTrue(state.getStateModel(UiStateMenu.class).getCurrentPanel() instanceof MenuToolPanel);
    }

    /**
     * Taps the main menu's undo (0) or redo (1) quick option.
     */
    private void clickQuickOption(int id) {
        // Only ToggleOption entries of the main menu's quick option list with the given id are
        // clicked; other quick options with the same id are skipped.
        RecyclerView quickOptions = editor.findViewById(ViewIds3.quickOptionList);
        List<?> items = ((ListItemBase) quickOptions.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ly.img.android.pesdk.ui.panels.item.ToggleOption
                    && ((ly.img.android.pesdk.ui.panels.item.ToggleOption) items.get(i)).getId() == id) {
                // As in openTool, child i stands for adapter position i only while the list is
                // laid out from its start.
                quickOptions.getChildAt(i).findViewById(ViewIds2.contentHolder).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
