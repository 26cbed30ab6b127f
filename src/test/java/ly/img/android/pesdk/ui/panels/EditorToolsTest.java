/*
 * Exercises the editor's individual tools inside the editor opened from the viewer. Each test
 * follows the same path: open a tool from the main menu, change something through the panel's own
 * handlers or touches on the preview, and go back to the main menu. It then undoes and redoes
 * there and checks the state model. The fields hold the editor, its state handler and the menu
 * state, set fresh before each test. The helpers wait for panels whose layouts inflate on a worker
 * thread, drive the looper and walk the view tree. loadRealPhoto comes first in tests that need a
 * decoded photo.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.ui.sync.EditedPhotoSaveTest;
import com.renratro.android.obfuscated.FrameItem;
import com.renratro.android.obfuscated.ImageStickerItem;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.OverlayAsset;
import com.renratro.android.obfuscated.StickerCategoryItem;
import com.renratro.android.obfuscated.ToolItem;
import com.renratro.android.stubs.server.BackendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * D3, part 4: the editor's tools, opened from its tool menu in the editor the viewer starts; each
 * change takes part in the main menu's undo and redo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class EditorToolsTest {

    /**
     * Built by CloudAccount.editorFromViewer in openEditor, so each test starts with a new editor.
     */
    private PhotoEditorActivity editor;
    private StateHandler state;
    /**
     * The menu state supplies the current panel and leaveTool. Every helper reads the panel from
     * it afresh, because the current panel changes as tools open and close.
     */
    private UiStateMenu menu;

    @Before
    public void openEditor() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        editor = CloudAccount.editorFromViewer(RuntimeEnvironment.getApplication());
        state = editor.getStateHandler();
        menu = state.getStateModel(UiStateMenu.class);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Clicks the tool of the main menu with this id, as its list does. */
    private void openTool(String toolId) {
        // Casts the current panel to the main menu, so this may only be called while the main menu
        // is showing. From inside another tool the cast throws ClassCastException.
        MenuToolPanel mainMenu = (MenuToolPanel) menu.getCurrentPanel();
        for (ToolItem tool : state.getStateModel(UiConfigMainMenu.class).getToolList()) {
            if (tool.getToolId().equals(toolId)) {
                // Goes through the menu's own click handler, so opening a tool behaves like a tap.
                // An id not in the list clicks nothing, and the following wait then just returns
                // the current panel.
                mainMenu.onItemClick(tool);
            }
        }
        attachedPanel();
    }

    /** @return the current panel once its layout, inflated on a worker thread, is attached */
    private AbstractToolPanel attachedPanel() {
        // Polls for up to 30 seconds, advancing the main looper 10 ms at a time and sleeping so
        // the worker thread can finish and post its result.
        for (long end = System.currentTimeMillis() + 30000; !menu.getCurrentPanel().isInited() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure, since the helper cannot throw checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
        // Runs any delayed UI tasks once the layout is in, so work scheduled on attach is done
        // before the caller reads views.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Fails here if the 30 seconds ran out, rather than later on a missing view.
        assertTrue(menu.getCurrentPanel().isInited());
        return menu.getCurrentPanel();
    }

    /** Makes the edited photo a real one of 300 x 200, which the preview's GL host then loads. */
    private void loadRealPhoto() throws Exception {
        // A new BufferedImage is all black, so this writes a plain 300 x 200 JPEG at the
        // camera-folder path.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg"));
        EditorPreview preview = find(editor.getWindow().getDecorView(), EditorPreview.class);
        // Calls the GL callbacks by hand with null arguments, since the test creates no real
        // surface. Drawing one frame is what sets the load going.
        preview.onSurfaceCreated(null, null);
        preview.onDrawFrame(null);
        LoadState load = state.getStateModel(LoadState.class);
        // Waits up to 100 times 50 ms, that is five seconds, for n() to leave UNKNOWN. Then the
        // main looper is idled so posted results land.
        for (int wait = 0; wait < 100 && load.n() == LoadState.SourceType.UNKNOWN; wait++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        // The width of 300 matches the JPEG written above, which shows the new file was the one
        // loaded.
        assertEquals(300, load.m().width);
    }

    /** Accepts the open tools, back to the main menu. */
    private void acceptToMainMenu() {
        // leaveTool(false) steps out of one tool at a time, so nested option panels need several
        // passes. UI tasks run after each pass so the current panel is updated before the next
        // check.
        while (!(menu.getCurrentPanel() instanceof MenuToolPanel)) {
            menu.leaveTool(false);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    /** Presses the main menu's undo until there is nothing left to undo. */
    private void undoAll() {
        HistoryState history = state.getStateModel(HistoryState.class);
        // Counts the presses and asserts fewer than ten, so a history that never empties fails
        // instead of looping forever.
        for (int steps = 0; history.canUndo(0); steps++) {
            assertTrue(steps < 10);
            ((MenuToolPanel) menu.getCurrentPanel()).undoChanges();
        }
    }

    /** Presses the main menu's redo until there is nothing left to redo. */
    private void redoAll() {
        HistoryState history = state.getStateModel(HistoryState.class);
        // The same ten-step cap as undoAll, for redo.
        for (int steps = 0; history.canRedo(0); steps++) {
            assertTrue(steps < 10);
            ((MenuToolPanel) menu.getCurrentPanel()).redoChanges();
        }
    }

    /** @return the first view of this type in the tree, or null */
    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, checking a parent before its children, so the outermost match in
        // tree order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A one-finger drag on the editor's preview. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        View preview = find(editor.getWindow().getDecorView(), EditorPreview.class);
        long time = SystemClock.uptimeMillis();
        // Down, one move at the midpoint, and up, 20 ms apart and all sharing one down time as a
        // real gesture does. The UI tasks then run so the tool's reaction is applied before the
        // caller checks it.
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void brushStrokeIsPaintedAndUndoneAndRedone() {
        BrushSettings brush = state.getStateModel(BrushSettings.class);
        openTool("imgly_tool_brush");
        assertTrue(menu.getCurrentPanel() instanceof BrushToolPanel);

        // A drag from (100, 100) to (200, 150) paints a single stroke, so one chunk is expected.
        drag(100, 100, 200, 150);
        assertEquals(1, brush.getPainting().getChunks().size());
        assertEquals(6, brush.getPainting().getChunks().get(0).path.getPoints().length);

        // the brush tool's own undo and redo, then the main menu's
        BrushToolPanel panel = (BrushToolPanel) menu.getCurrentPanel();
        // The panel's local undo and redo act inside the tool before it is accepted. After
        // accepting, the main menu's undo must still treat the stroke as its own step.
        panel.undoLocalState();
        assertEquals(0, brush.getPainting().getChunks().size());
        panel.redoLocalState();
        assertEquals(1, brush.getPainting().getChunks().size());
        acceptToMainMenu();
        // Once accepted, undoing everything removes the stroke and redoing everything restores
        // exactly one chunk.
        undoAll();
        assertEquals(0, brush.getPainting().getChunks().size());
        redoAll();
        assertEquals(1, brush.getPainting().getChunks().size());
    }

    /** @return how many sticker layers the layer list holds */
    private int stickerLayers() {
        // Counts only image sticker layers, so layers of other types do not change the result.
        int count = 0;
        for (LayerListSettings.LayerSettings layer : state.getStateModel(LayerListSettings.class).getLayers()) {
            if (layer instanceof ImageStickerLayerSettings) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void stickerIsAddedAsALayerAndUndoneAndRedone() {
        openTool("imgly_tool_sticker_selection");
        assertTrue(menu.getCurrentPanel() instanceof StickerToolPanel);
        StickerToolPanel stickers = (StickerToolPanel) menu.getCurrentPanel();
        // the tool opens on its first category, the emoticons; one is chosen from its grid
        StickerCategoryItem emoticons = (StickerCategoryItem) stickers.optionAdapter.getSelection();
        // Clicking the selected category fills the grid with its stickers, so the grid's count
        // must equal the category's data source size.
        stickers.onItemClick(emoticons);
        assertEquals(emoticons.getDataSource().size(), stickers.gridAdapter.getItemCount());
        // Choosing the first grid item adds one layer and selects it; that first emoticon is the
        // alien sticker.
        stickers.onItemClick((ImageStickerItem) stickers.gridAdapter.getItem(0));
        assertEquals(1, stickerLayers());
        assertEquals("imgly_sticker_emoticons_alien", stickers.getSelectedStickerSettings().getStickerConfig().getId());

        // the new sticker, the edited layer, follows a drag on the editor
        ImageStickerLayerSettings sticker = stickers.getSelectedStickerSettings();
        // A drag ending at (400, 350) must move the selected sticker past 0.5 on both axes.
        drag(300, 300, 400, 350);
        assertTrue(sticker.getPositionX() > 0.5 && sticker.getPositionY() > 0.5);

        // the chosen sticker's options opened with its selection, under the title its layer gives; its opacity is set there
        assertTrue(menu.getCurrentPanel() instanceof StickerOptionToolPanel);
        StickerOptionToolPanel options = (StickerOptionToolPanel) menu.getCurrentPanel();
        // Opens the option at index 1 of the filtered options; its seek bar is then driven to 0.5,
        // which the layer must report back as its opacity.
        options.onItemClick(options.filteredOptions.get(1));
        options.onValueChanged(options.seekBar, 0.5f);
        assertEquals(0.5f, sticker.getOpacity(), 0f);

        // undo in the main menu takes the sticker layer off, redo puts it back
        acceptToMainMenu();
        // Undoing all steps leaves no sticker layer; redoing all brings exactly one back.
        undoAll();
        assertEquals(0, stickerLayers());
        redoAll();
        assertEquals(1, stickerLayers());
    }

    @Test
    public void overlayWithItsBlendModeAndIntensityIsUndoneAndRedone() {
        OverlaySettings overlay = state.getStateModel(OverlaySettings.class);
        UiConfigOverlay config = state.getStateModel(UiConfigOverlay.class);
        openTool("imgly_tool_overlay");
        assertTrue(menu.getCurrentPanel() instanceof OverlayToolPanel);
        OverlayToolPanel panel = (OverlayToolPanel) menu.getCurrentPanel();
        panel.onItemClick(config.getOverlayList().findById("imgly_overlay_rain"));
        // Indexing the blend mode list by ordinal relies on the list following BlendMode's
        // declared order.
        panel.onBlendModeClick(config.getBlendModeList().get(BlendMode.MULTIPLY.ordinal()));
        // The intensity is set through onValueCommitted, the same handler a finished slider
        // gesture uses.
        panel.onValueCommitted(panel.seekSlider, 0.8f);
        assertEquals("imgly_overlay_rain", overlay.getOverlayAsset().getId());
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode());
        assertEquals(0.8f, overlay.getOverlayIntensity(), 0.001f);

        acceptToMainMenu();
        undoAll();
        // Undoing all returns to the defaults of no overlay, NORMAL blend and 0.5 intensity. Redo
        // restores all three chosen values together.
        assertEquals(OverlayAsset.NONE, overlay.getOverlayAsset());
        assertEquals(BlendMode.NORMAL, overlay.getBlendMode());
        assertEquals(0.5f, overlay.getOverlayIntensity(), 0.001f);
        redoAll();
        assertEquals("imgly_overlay_rain", overlay.getOverlayAsset().getId());
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode());
        assertEquals(0.8f, overlay.getOverlayIntensity(), 0.001f);
    }

    @Test
    public void frameIsChosenFromItsListUndoneRedoneAndSaved() throws Exception {
        // A real photo is loaded first because the save at the end exports the decoded image and
        // checks its size.
        loadRealPhoto();
        FrameSettings frame = state.getStateModel(FrameSettings.class);

        // without a frame, the frame tool opens straight on the list of frames: none and the four the editor has
        openTool("imgly_tool_frame");
        assertTrue(menu.getCurrentPanel() instanceof FrameToolPanel);
        FrameToolPanel frames = (FrameToolPanel) menu.getCurrentPanel();
        List<String> ids = new ArrayList<>();
        for (FrameItem item : frames.frameList) {
            ids.add(item.getId());
        }
        assertEquals(Arrays.asList("imgly_frame_none", "imgly_frame_artdecor", "imgly_frame_woodpassepartout",
                "imgly_frame_blackpassepartout", "imgly_frame_dia"), ids);
        // Index 2 is the wood passe-partout in the list checked above.
        frames.onItemClick(frames.frameList.get(2));
        assertEquals("imgly_frame_woodpassepartout", frame.getFrameConfig().getId());

        // one undo in the main menu takes the frame off, one redo puts it back
        acceptToMainMenu();
        ((MenuToolPanel) menu.getCurrentPanel()).undoChanges();
        // One undo is enough because choosing the frame was a single step.
        assertTrue(frame.getFrameConfig().isNone());
        ((MenuToolPanel) menu.getCurrentPanel()).redoChanges();
        assertEquals("imgly_frame_woodpassepartout", frame.getFrameConfig().getId());

        // Save exports the framed photo
        EditedPhotoSaveTest.save(editor);
        // The saved photo keeps the 300 x 200 size of the loaded JPEG.
        assertArrayEquals(new int[]{300, 200}, EditedPhotoSaveTest.savedSize(editor));
    }

    @Test
    public void textDesignIsAddedChangedAndUndoneAndRedone() {
        LayerListSettings layers = state.getStateModel(LayerListSettings.class);

        // the text typed into the text design tool becomes a layer in the first design of the list
        openTool("imgly_tool_text_design");
        TextDesignToolPanel input = (TextDesignToolPanel) menu.getCurrentPanel();
        // The typed newline comes back as a space in the layer's text, as the next assertions
        // show.
        input.textInput.setText("Happy\nbirthday");
        // IME_ACTION_DONE ends the input like the keyboard's Done key. The UI tasks must run
        // before the new layer is selected.
        input.textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        TextDesignLayerSettings design = (TextDesignLayerSettings) layers.getSelectedLayer();
        assertTrue(layers.getLayers().contains(design));
        assertEquals("Happy birthday", design.getText());
        assertEquals("imgly_text_design_blocks", design.getTextDesign().getId());

        // its options, which the selected layer names, opened with it; they set another design
        TextDesignOptionToolPanel options = (TextDesignOptionToolPanel) attachedPanel();
        // TextDesignItemClickListener is an inner class, so it is created on this options panel
        // instance.
        options.new TextDesignItemClickListener().onItemClick(options.designList.findById("imgly_text_design_rotated"));
        assertEquals("imgly_text_design_rotated", design.getTextDesign().getId());

        // undo in the main menu takes the layer off, redo puts it back
        acceptToMainMenu();
        undoAll();
        // Undo removes the layer. Redo brings back the same object still carrying the later
        // design, not the first one.
        assertFalse(layers.getLayers().contains(design));
        redoAll();
        assertTrue(layers.getLayers().contains(design));
        assertEquals("imgly_text_design_rotated", design.getTextDesign().getId());
    }

    /** Clicks the option with this id in the text options' list. */
    private static void clickOption(TextOptionToolPanel options, int id) {
        // Matches on the option's integer id. An id missing from b() clicks nothing, and the
        // caller's attachedPanel then returns whatever panel is current.
        for (OptionItem option : options.b()) {
            if (option.getId() == id) {
                options.onItemClick(option);
            }
        }
    }

    @Test
    public void textIsAddedChangedAndUndoneAndRedone() throws Exception {
        loadRealPhoto();
        UiConfigText config = state.getStateModel(UiConfigText.class);
        LayerListSettings layers = state.getStateModel(LayerListSettings.class);

        // the text typed into the text tool becomes a text layer in the first font
        openTool("imgly_tool_text");
        // The text tool's layout inflates on a worker thread, so the panel is awaited before its
        // input field is used.
        TextToolPanel input = (TextToolPanel) attachedPanel();
        input.f.setText("Hello beach");
        input.f.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        TextLayerSettings text = (TextLayerSettings) layers.getSelectedLayer();
        assertTrue(layers.getLayers().contains(text));
        assertEquals("Hello beach", text.getTextConfig().getText());
        assertEquals("imgly_font_campton_bold", text.getTextConfig().getFont().getId());
        // The font's typeface must actually be loaded rather than falling back to the platform
        // default.
        assertNotEquals(Typeface.DEFAULT, text.getTextConfig().getFont().getTypeface());

        // its options, which the selected layer names, opened with it; they open the fonts, and a font changes it
        TextOptionToolPanel options = (TextOptionToolPanel) attachedPanel();
        // Option id 2 opens the font list here; option id 3 below opens the text colour.
        clickOption(options, 2);
        TextFontOptionToolPanel fonts = (TextFontOptionToolPanel) attachedPanel();
        fonts.onItemClick(config.getFontList().findById("imgly_font_permanent_marker"));
        assertEquals("imgly_font_permanent_marker", text.getTextConfig().getFont().getId());

        // back in its options, the text colour sets the layer's colour
        menu.leaveTool(false);
        // leaveTool returned from the fonts to these same options, so the panel held in options is
        // current again.
        clickOption(options, 3);
        ColorOptionTextForegroundToolPanel colors = (ColorOptionTextForegroundToolPanel) attachedPanel();
        // The text colour at index 9 is expected to be 0xFFE75050, and choosing it must set
        // exactly that value on the layer.
        colors.onItemClick(config.getTextColorList().get(9));
        assertEquals(0xFFE75050, text.getTextConfig().getColor());

        // a drag on the selected text moves it
        double x = text.getPositionX();
        // The drag moves 40 px right and 25 px down; only the gain in x is checked.
        drag(160, 235, 200, 260);
        assertTrue(text.getPositionX() > x);

        // the text tool left with only spaces, and the frame tool left without a frame, add no step
        acceptToMainMenu();
        HistoryState history = state.getStateModel(HistoryState.class);
        // Records the history level, so the blank text and empty frame visits below can be shown
        // to add nothing.
        int steps = history.getCurrentLevel(0);
        openTool("imgly_tool_text");
        input = (TextToolPanel) attachedPanel();
        // Text of only spaces must produce no layer and no history step.
        input.f.setText("   ");
        input.f.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Opening the frame tool with no frame and leaving it must add no step either.
        openTool("imgly_tool_frame");
        acceptToMainMenu();
        assertEquals(steps, history.getCurrentLevel(0));

        // undo in the main menu takes the layer off, redo puts it back with its font
        undoAll();
        // Undo removes the text layer. Redo restores it with the marker font, showing that the
        // font change was kept in the same history.
        assertFalse(layers.getLayers().contains(text));
        redoAll();
        assertTrue(layers.getLayers().contains(text));
        assertEquals("imgly_font_permanent_marker", text.getTextConfig().getFont().getId());
    }
}
