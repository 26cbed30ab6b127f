/*
 * Opens the photo editor from the viewer, saves, and checks what the editor hands back and what
 * the viewer then does. viewer builds a viewer on one backed-up 300 x 200 JPEG. edit clicks the
 * viewer's edit button and builds the editor from the intent that click started. save pumps the
 * preview's GL callbacks and the main looper by hand, first until the image is laid out and then,
 * after Save, until the editor finishes. ScannedMediaStore is registered under the media store
 * authority and lists only the files the test adds to scanned, so the sync after saving finds the
 * edited JPEG and backs it up.
 */
package com.renratro.android.mediabackup.vault.ui.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.mediabackup.vault.service.SyncJobServiceTest;
import com.renratro.android.obfuscated.CropRect;
import com.renratro.android.obfuscated.DuotoneFilterBase;
import com.renratro.android.obfuscated.EditorSaveButton;
import com.renratro.android.obfuscated.FileFingerprints;
import com.renratro.android.obfuscated.WatermarkLayer;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.LayerList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * D3, part 3: Save in the editor opened from the viewer. Without a change the editor hands the photo back; after a
 * filter it writes a JPEG where its save settings say and hands that back, and the viewer has it scanned into the
 * media store, says it is saved and starts a sync, whose backup uploads the edit to the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class EditedPhotoSaveTest {

    /**
     * The prefix that is joined to CurrentItem and ShowCount to form the viewer's intent extra
     * keys.
     */
    private static final String EXTRA = "com.renratro.android.mediabackup.vault.activity.extra.";

    /** The device's media store: the files the media scanner was asked to scan, as image rows. */
    public static class ScannedMediaStore extends ContentProvider {
        /**
         * Static and shared by every instance, so it is cleared before each test; each file
         * becomes one image row.
         */
        static final List<File> scanned = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are the caller's projection, and RowBuilder.add by column name
            // fills only the columns in that projection and ignores the rest.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external images URI returns rows; any other URI gets an empty cursor with
            // the same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (File file : scanned) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    row.add(MediaStore.MediaColumns.DATA, file.getPath());
                    row.add(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    // The date taken is the file's modification time in milliseconds.
                    row.add(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Cleared here because the list is static and would otherwise carry files over from an
        // earlier test.
        ScannedMediaStore.scanned.clear();
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Depth-first search of the view tree that returns the first view, the root included, that is
     * an instance of type, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * started is an out parameter: it receives the for-result intent, so the test can later hand
     * the editor's result back to the viewer for the same request.
     */
    private static PhotoEditorActivity edit(SyncItemSwipeViewerActivity viewer, ShadowActivity.IntentForResult[] started) {
        viewer.findViewById(R.id.button_edit).performClick();
        // Robolectric does not launch the started activity, so the editor is built here from the
        // captured intent.
        started[0] = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, started[0].intent).setup().get();
        // Runs queued main-thread work so the editor finishes setting up before the test touches
        // its state.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /**
     * Draws the preview's frames, as its GL thread would, until the photo is shown, then clicks Save and draws on until
     * the editor closes.
     */
    public static void save(PhotoEditorActivity editor) throws Exception {
        View root = editor.getWindow().getDecorView();
        EditorPreview preview = (EditorPreview) find(root, EditorPreview.class);
        // The renderer callbacks are called with null GL arguments in the order a GL thread would
        // use: create, then size, then frames.
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        EditorShowState show = editor.getStateHandler().getStateModel(EditorShowState.class);
        // Draws frames until the image rect's width is no longer 1, 20 ms apart with the main
        // looper idled, at most 100 times, which is about two seconds.
        for (int frame = 0; frame < 100 && show.getImageRect().width() == 1; frame++) {
            preview.onDrawFrame(null);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        find(root, EditorSaveButton.class).performClick();
        // The same bounded loop, now waiting for the editor to finish; if it never does, the
        // assertion below fails after about 100 frames.
        for (int frame = 0; frame < 100 && !editor.isFinishing(); frame++) {
            preview.onDrawFrame(null);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(editor.isFinishing());
        // RESULT_OK is expected both for an unchanged save and for an export, and the status extra
        // tells them apart.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
    }

    /** The viewer on a backed-up photo of 300 x 200 in the camera folder. */
    private static SyncItemSwipeViewerActivity viewer(Application app, File photo) throws Exception {
        // Takes a backed-up record named beach.jpg and then points it at a real local file, so the
        // viewer shows and edits those bytes.
        MediaFile beach = CloudAccount.uploadedPhoto(app, "beach.jpg");
        photo.getParentFile().mkdirs();
        // A 300 x 200 JPEG of the default all-black pixels; the saved-size checks expect these
        // dimensions back.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        beach.path = photo.getPath();
        beach.fileSize = photo.length();
        // Size and fingerprint are taken from the written file so the record matches it.
        beach.fileFingerPrint = FileFingerprints.compute(photo);
        // The viewer takes its items from this static list and opens index 0, as given by
        // CurrentItem.
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(Collections.singletonList(beach));
        Intent intent = new Intent(app, SyncItemSwipeViewerActivity.class)
                .putExtra(EXTRA + "CurrentItem", 0)
                .putExtra(EXTRA + "ShowCount", false);
        return Robolectric.buildActivity(SyncItemSwipeViewerActivity.class, intent).setup().get();
    }

    /** @return the status of the editor's result */
    private static String status(PhotoEditorActivity editor) {
        // String.valueOf turns the status extra into text so it can be compared with enum names.
        return String.valueOf(Shadows.shadowOf(editor).getResultIntent().getExtras().get(EditorSDKResult.Extra.RESULT_STATUS.getId()));
    }

    /** @return the width and height of the JPEG the editor handed back */
    public static int[] savedSize(PhotoEditorActivity editor) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without loading the
        // pixels.
        bounds.inJustDecodeBounds = true;
        // Fails unless the editor exported, since an unchanged save hands back the source and
        // writes no new file.
        assertEquals(EditorSDKResult.Status.EXPORT_DONE.name(), status(editor));
        Uri result = Shadows.shadowOf(editor).getResultIntent().getParcelableExtra(EditorSDKResult.Extra.RESULT_URI.getId());
        BitmapFactory.decodeFile(result.getPath(), bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void savesTheEditAsANewPhotoThatIsBackedUp() throws Exception {
        Application app = SyncFixture.setUpAccount();
        // Registered under the media store authority, so the app's queries there reach
        // ScannedMediaStore.
        Robolectric.setupContentProvider(ScannedMediaStore.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        SyncItemSwipeViewerActivity viewer = viewer(app, photo);
        // The URI the editor is expected to receive and, when nothing changed, to hand back.
        Uri source = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", photo);
        // Holds the latest edit request, so its intent can later be paired with the editor's
        // result.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        // without a change the photo itself comes back
        PhotoEditorActivity editor = edit(viewer, started);
        save(editor);
        Intent unchanged = Shadows.shadowOf(editor).getResultIntent();
        // With no change, the result URI is the source itself and the status is
        // DONE_WITHOUT_EXPORT.
        assertEquals(source, unchanged.getParcelableExtra(EditorSDKResult.Extra.RESULT_URI.getId()));
        assertEquals(EditorSDKResult.Status.DONE_WITHOUT_EXPORT.name(),
                String.valueOf(unchanged.getExtras().get(EditorSDKResult.Extra.RESULT_STATUS.getId())));

        // after a filter the edit is written as a JPEG at the path the save settings resolve
        editor = edit(viewer, started);
        // A duotone filter is stored straight into the editor state, without the menu, so the next
        // save exports a new JPEG.
        editor.getStateHandler().getStateModel(FilterSettings.class)
                .storeFilterValue(new DuotoneFilterBase("imgly_duotone_desert", Color.YELLOW, Color.BLUE));
        save(editor);
        Intent edited = Shadows.shadowOf(editor).getResultIntent();
        Uri result = edited.getParcelableExtra(EditorSDKResult.Extra.RESULT_URI.getId());
        // The output path the save settings resolve; the result URI must be this file's file URI.
        File saved = new File(editor.getStateHandler().getStateModel(SaveSettings.class).resolveOutputPath());
        assertEquals(Uri.fromFile(saved), result);
        // The source URI still names the original photo.
        assertEquals(source, edited.getParcelableExtra(EditorSDKResult.Extra.SOURCE_URI.getId()));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The filter keeps the 300 x 200 size.
        assertArrayEquals(new int[]{300, 200}, savedSize(editor));
        // The first two bytes, read big-endian, must be the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        // unlicensed, the layer combine drew the watermark into it
        LayerList layers = (LayerList) editor.getStateHandler().getStateModel(LayerListSettings.class).getLayers();
        assertNotNull(((WatermarkLayer) layers.watermarkSettings.getListener()).watermarkTexture.getBitmap());
        // The original photo is kept, because the edit is written to a separate file.
        assertTrue(photo.exists());

        // the viewer has the file scanned, says so and starts a sync
        Shadows.shadowOf(viewer).receiveResult(started[0].intent, Activity.RESULT_OK, edited);
        Intent scan = null;
        // Searches every broadcast for a scan request naming the result URI; if several match, the
        // last one wins.
        for (Intent broadcast : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction()) && result.equals(broadcast.getData())) {
                scan = broadcast;
            }
        }
        assertNotNull(scan);
        assertEquals(app.getString(R.string.edited_image_saved), ShadowToast.getTextOfLatestToast());

        // as the media scanner does, then the sync's backup
        ScannedMediaStore.scanned.add(new File(scan.getData().getPath()));
        // Runs the sync that was scheduled after the save.
        SyncJobServiceTest.runScheduledSync(app);
        CloudService.Record record = null;
        for (CloudService.Record each : CloudAccount.account().records.values()) {
            // The record is matched by file name, because the edit's file id is not known here.
            if (saved.getName().equals(each.fields.get("fileName").getAsString())) {
                record = each;
            }
        }
        assertNotNull(record);
        assertTrue(record.is("COMPLETE"));
        // The uploaded object must equal the exported JPEG byte for byte.
        assertArrayEquals(jpeg,
                BackendServer.instance.cloud.objects.get(CloudService.key(CloudAccount.account(), record)).data);
    }

    /**
     * A sticker alone is an edit that is saved; a crop turned a quarter is saved at its turned size; a sticker
     * added and undone is no edit.
     */
    @Test
    public void savesAStickerAndATurnedCropButNotAnUndoneSticker() throws Exception {
        Application app = SyncFixture.setUpAccount();
        SyncItemSwipeViewerActivity viewer = viewer(app, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg"));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        PhotoEditorActivity editor = edit(viewer, started);
        StateHandler state = editor.getStateHandler();
        // The sticker asset is looked up by id in the editor's asset config and added directly as
        // a layer; a sticker alone must still export at full size.
        ImageStickerAsset alien = state.getStateModel(AssetConfig.class).getAsset(ImageStickerAsset.class, "imgly_sticker_emoticons_alien");
        state.getStateModel(LayerListSettings.class).addLayer(new ImageStickerLayerSettings(alien));
        save(editor);
        assertArrayEquals(new int[]{300, 200}, savedSize(editor));

        editor = edit(viewer, started);
        TransformSettings transform = editor.getStateHandler().getStateModel(TransformSettings.class);
        transform.setCropRect(new CropRect(0, 0, 0.5, 0.5, 1.5));
        transform.rotateCounterClockwise();
        save(editor);
        // Turned a quarter, the crop's width and height swap, so a saved size of 100 x 150 means
        // the crop itself was 150 x 100 of the 300 x 200 photo.
        assertArrayEquals(new int[]{100, 150}, savedSize(editor));

        // a sticker added and undone in the menu leaves the edit unchanged
        editor = edit(viewer, started);
        state = editor.getStateHandler();
        UiStateMenu menu = state.getStateModel(UiStateMenu.class);
        // Switches to the sticker tool through the menu state, so the sticker is added by the
        // panel as a user would add it.
        menu.switchToolById("imgly_tool_sticker_selection");
        // Waits for the panel to finish initialising, checking up to 100 times 20 ms apart.
        for (int wait = 0; wait < 100 && !menu.getCurrentPanel().isInited(); wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ((StickerToolPanel) menu.getCurrentPanel()).addStickerLayer(alien);
        // Leaves tools until the main menu panel is current, running queued UI tasks each time so
        // that each panel switch takes effect.
        while (!(menu.getCurrentPanel() instanceof MenuToolPanel)) {
            menu.leaveTool(false);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        ((MenuToolPanel) menu.getCurrentPanel()).undoChanges();
        save(editor);
        // DONE_WITHOUT_EXPORT shows that the undone sticker left no edit.
        assertEquals(EditorSDKResult.Status.DONE_WITHOUT_EXPORT.name(), status(editor));
    }
}
