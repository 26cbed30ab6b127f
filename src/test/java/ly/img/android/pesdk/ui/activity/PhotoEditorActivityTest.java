/*
 * Follows a photo from the swipe viewer into the photo editor and back. The test moves an uploaded
 * photo into the camera folder, opens the viewer on it, clicks Edit and takes the intent the
 * viewer started for a result. It then builds the editor from that intent. It checks the loaded
 * source, the toolbar title, the main menu's tool order and the watermark layer present while
 * unlicensed. Finally it presses Back and feeds the cancelled result into the viewer. The viewer's
 * static mediaFiles list is the data both screens share.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.PhotoEditorLauncher;
import com.renratro.android.obfuscated.ToolItem;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.ViewIds3;
import com.renratro.android.obfuscated.WatermarkLayer;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.LicenseState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * D3, part 1: Edit in the viewer opens the unlicensed editor on the photo, with the photo tools in the menu and the
 * watermark in the layer list; Back with no change hands RESULT_CANCELED back to the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class PhotoEditorActivityTest {

    /**
     * Prefix of the viewer's intent extra keys; CurrentItem and ShowCount are appended to it.
     */
    private static final String EXTRA = "com.renratro.android.mediabackup.vault.activity.extra.";

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void opensFromTheViewerAndCancelsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        // in the camera's folder, as on a phone
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        // The folder is created first because File.renameTo fails when the target directory is
        // missing. The assertion catches a failed move.
        camera.getParentFile().mkdirs();
        assertTrue(new File(beach.path).renameTo(camera));
        // The media file must point at the moved copy; otherwise the viewer and editor would be
        // handed a path that no longer exists.
        beach.path = camera.getPath();
        // The viewer reads its items from this static list, so it must be set before the activity
        // is built. CurrentItem 0 selects the only photo.
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(Collections.singletonList(beach));
        Intent intent = new Intent(context, SyncItemSwipeViewerActivity.class)
                .putExtra(EXTRA + "CurrentItem", 0)
                .putExtra(EXTRA + "ShowCount", false);
        SyncItemSwipeViewerActivity viewer = Robolectric.buildActivity(SyncItemSwipeViewerActivity.class, intent).setup().get();

        viewer.findViewById(R.id.button_edit).performClick();
        // Edit starts the editor for a result, and the request code is what ties the later result
        // back to the viewer.
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(PhotoEditorLauncher.REQUEST_CODE, edit.requestCode);
        assertEquals(PhotoEditorActivity.class.getName(), edit.intent.getComponent().getClassName());

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        // Runs the posted main-thread work, so the editor's load settings hold the source before
        // they are read.
        ShadowLooper.idleMainLooper();
        StateHandler state = editor.getStateHandler();
        // The editor receives the photo as a content URI from the app's file provider rather than
        // a file path. The expected value is built the same way.
        Uri photo = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(beach.path));
        assertEquals(photo, state.getStateModel(LoadSettings.class).getSource());

        // the layout, with the main menu as the ground tool and the photo tools listed in its order
        assertNotNull(editor.findViewById(ViewIds3.rootView));
        ViewGroup titleBox = editor.findViewById(ViewIds3.actionBarTitleBox);
        assertEquals("Tools", ((TextView) titleBox.getChildAt(0)).getText().toString());
        assertTrue(state.getStateModel(UiStateMenu.class).getCurrentPanel() instanceof MenuToolPanel);
        // the main menu's layout is inflated on a worker thread
        for (long end = System.currentTimeMillis() + 30000; !state.getStateModel(UiStateMenu.class).getCurrentPanel().isInited()
                && System.currentTimeMillis() < end; ) {
            // Advances the main looper in 10 ms steps and sleeps, so the worker thread's inflation
            // result can be posted back. After 30 seconds the loop gives up, and the lookups that
            // follow fail.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        RecyclerView tools = editor.findViewById(ViewIds3.optionList);
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds3.quickOptionList).getVisibility());
        List<String> toolIds = new ArrayList<>();
        // The adapter's data holds the menu's tool items in display order, which the expected list
        // spells out.
        for (Object item : ((ListItemBase) tools.getAdapter()).getData()) {
            toolIds.add(((ToolItem) item).getToolId());
        }
        assertEquals(Arrays.asList("imgly_tool_transform", "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus",
                "imgly_tool_sticker_selection", "imgly_tool_text", "imgly_tool_text_design", "imgly_tool_overlay",
                "imgly_tool_frame", "imgly_tool_brush"), toolIds);
        // Reading the first row's label checks that the list is actually bound to views, not only
        // filled with data.
        TextView first = tools.getChildAt(0).findViewById(ViewIds2.label);
        assertEquals("Transform", first.getText().toString());

        // unlicensed: a trial with the watermark as the last layer
        assertFalse(LicenseState.getInstance().isLicensed(IMGLYProduct.PESDK));
        List<LayerListSettings.LayerSettings> layers = state.getStateModel(LayerListSettings.class).getLayers();
        // Only the last layer is checked, because the watermark is expected above all other
        // layers.
        assertTrue(layers.get(layers.size() - 1).createListener() instanceof WatermarkLayer);

        // Back with no edits must finish the editor with RESULT_CANCELED.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(editor).getResultCode());
        Intent result = Shadows.shadowOf(editor).getResultIntent();
        // Delivers the editor's result to the viewer as the system would, after which the viewer
        // must stay open.
        Shadows.shadowOf(viewer).receiveResult(edit.intent, Activity.RESULT_CANCELED, result);
        assertFalse(viewer.isFinishing());
        // assertSame checks that the viewer's current page still shows the very same MediaFile
        // object.
        assertSame(beach, SyncItemSwipeViewerActivity.mediaFiles.get(viewer.viewPager.getCurrentItem()));
    }
}
