/*
 * Checks that the photo editor's settings survive a round trip through a JSON file. Setup opens
 * the editor from the viewer on a real 300 x 200 JPEG and waits until the photo has loaded. Each
 * test then changes state models through the editor's state handler and dumps them into a settings
 * list. It puts the photo back as source, writes the list to a file, reads the file into a fresh
 * settings list and compares values. The stub backend server runs for each test and is stopped
 * after it.
 */
package ly.img.android.serializer._3._0._0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.obfuscated.CropRect;
import com.renratro.android.obfuscated.FilterAsset;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.SettingsList;
import com.renratro.android.obfuscated.TextConfig;
import com.renratro.android.obfuscated.TextStyle;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;

/**
 * D4: the editor opened from the viewer saves its settings as a file, and a new settings list for the same photo
 * loads them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PESDKFileTest {

    /**
     * The opened editor's state handler: tests change settings through it and take the dump to
     * write from it.
     */
    private StateHandler state;
    /**
     * The JPEG written during setup; every list that is written or read gets it as its source.
     */
    private File photo;
    /**
     * The settings file in the app's files directory, overwritten by each test that writes or
     * reads.
     */
    private File file;

    /**
     * Order matters here: the photo file must exist before the preview draws its first frame. The
     * load state is only checked after the wait loop and the main looper have run.
     */
    @Before
    public void openEditorOnARealPhoto() throws Exception {
        // Started before the editor is opened and stopped in stopServer after every test.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        PhotoEditorActivity editor = CloudAccount.editorFromViewer(RuntimeEnvironment.getApplication());
        state = editor.getStateHandler();
        // the edited photo becomes a real one of 300 x 200, which the preview's GL host then loads
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        EditorPreview preview = findPreview(editor.getWindow().getDecorView());
        // Driving the preview's surface callbacks directly, with null arguments, creates its
        // surface and draws one frame, which starts the photo loading.
        preview.onSurfaceCreated(null, null);
        preview.onDrawFrame(null);
        LoadState load = state.getStateModel(LoadState.class);
        // Polls every 50 ms, for at most 100 tries or about 5 seconds, until the source type is no
        // longer UNKNOWN. If loading never finishes, the width assertion below is what fails.
        for (int wait = 0; wait < 100 && load.n() == LoadState.SourceType.UNKNOWN; wait++) {
            Thread.sleep(50);
        }
        // Runs the tasks posted to the main thread, so results handed back there are applied
        // before the width is read.
        ShadowLooper.idleMainLooper();
        assertEquals(300, load.m().width);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edit.json");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Depth-first search of the view tree that returns the first EditorPreview in pre-order, or
     * null if there is none. The loop condition also rejects views that are not groups, so leaves
     * end the recursion.
     */
    private static EditorPreview findPreview(View view) {
        if (view instanceof EditorPreview) {
            return (EditorPreview) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditorPreview found = findPreview(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A settings list for the photo, as the editor's launcher makes one, knowing the editor's font and sticker. */
    private SettingsList newListForPhoto(TextStyle font, ImageStickerAsset sticker) {
        SettingsList list = new SettingsList();
        list.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        // Registering the same font and sticker ids lets the reader resolve the layers that refer
        // to them.
        list.getSettings(AssetConfig.class).addAssets(font, sticker);
        return list;
    }

    @Test
    public void settingsAreWrittenToAFileAndReadBack() throws Exception {
        TextStyle font = new TextStyle("imgly_font_sans", null);
        ImageStickerAsset star = new ImageStickerAsset("imgly_sticker_star", ImageSource.create(R.drawable.imgly_icon_tool_sticker),
                ImageStickerAsset.OPTION_MODE.ADJUSTMENT_OPTIONS);
        // The font and sticker are added to the editor's asset config, so the text and sticker
        // layers below can refer to them by id.
        state.getStateModel(AssetConfig.class).addAssets(font, star);

        TransformSettings transform = state.getStateModel(TransformSettings.class);
        transform.setOrientation(90);
        transform.setStraighten(10f);
        // After reading, the first four values are checked as relative edges of a 300 x 200
        // rectangle. The aspect is compared with the edited transform's own value rather than a
        // literal.
        transform.setCropRect(new CropRect(0.1, 0.2, 0.6, 0.9, 1.5));
        ColorAdjustmentSettings adjustments = state.getStateModel(ColorAdjustmentSettings.class);
        adjustments.setBrightness(0.3f);
        adjustments.setContrast(0.4f);
        adjustments.setGamma(0.8f);
        FilterSettings filter = state.getStateModel(FilterSettings.class);
        filter.storeFilterValue(state.getStateModel(AssetConfig.class).findAsset(FilterAsset.class, "imgly_lut_k2"));
        filter.setFilterIntensity(0.7f);
        LayerListSettings layers = state.getStateModel(LayerListSettings.class);
        // ARGB colours: opaque red text on a fully transparent background.
        TextLayerSettings text = new TextLayerSettings(new TextConfig("Hello beach", Paint.Align.LEFT, font, 0xFFFF0000, 0x00000000));
        layers.addLayer(text);
        // Per the checks below, the values are x 0.4, y 0.5, rotation 30 degrees, text size 0.05
        // and box width 0.3.
        text.setPosition(0.4, 0.5, 30f, 0.05, 0.3);
        ImageStickerLayerSettings sticker = new ImageStickerLayerSettings(star);
        layers.addLayer(sticker);
        // X 0.3, y 0.6 and rotation -20 are checked as given. The width is compared with this
        // layer's own width after the aspect is set, not with 0.2.
        sticker.placeSticker(0.3, 0.6, -20f, 0.2);
        sticker.setOpacity(0.5f);
        // as the sticker's layer measures it: twice as wide as high
        sticker.setStickerAspect(2.0);

        // the settings the editor hands back leave the source out: the setup that keeps them sets it again
        SettingsList result = state.createSettingsListDump();
        result.getSettings(LoadSettings.class).setSourceAndDeleteProtection(Uri.fromFile(photo), true);
        new PESDKFileWriter(result).writeJson(file);
        // Captures the x and y of the dimensions object that follows the sticker id. The digits,
        // sign, dot and E allow plain and exponent notation. For x 0.2 and y 0.1 the ratio is 2.0,
        // within 1e-4.
        Matcher dimensions = Pattern.compile("\"imgly_sticker_star\"\\s*,\\s*\"dimensions\"\\s*:\\s*\\{\\s*\"x\"\\s*:\\s*([-.\\dE]+)\\s*,\\s*\"y\"\\s*:\\s*([-.\\dE]+)")
                .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(dimensions.find());
        assertEquals(2.0, Double.parseDouble(dimensions.group(1)) / Double.parseDouble(dimensions.group(2)), 1e-4);

        // A fresh list, so every value checked below can only have come from the file.
        SettingsList read = newListForPhoto(font, star);
        new PESDKFileReader(read).readJson(file);

        TransformSettings readTransform = read.getSettings(TransformSettings.class);
        assertEquals(90, readTransform.getOrientation());
        assertEquals(10f, readTransform.getStraighten(), 1e-3f);
        // Converts the crop back to fractions of the 300 x 200 image, so 0.1 on the left means 30
        // pixels.
        CropRect crop = readTransform.getRelativeCropRect(new RectF(0, 0, 300, 200));
        assertEquals(0.1, crop.getLeft(), 1e-4);
        assertEquals(0.2, crop.getTop(), 1e-4);
        assertEquals(0.6, crop.getRight(), 1e-4);
        assertEquals(0.9, crop.getBottom(), 1e-4);
        assertEquals(transform.getAspect(), readTransform.getAspect());
        ColorAdjustmentSettings readAdjustments = read.getSettings(ColorAdjustmentSettings.class);
        assertEquals(0.3f, readAdjustments.getBrightness(), 1e-4f);
        assertEquals(0.4f, readAdjustments.getContrast(), 1e-4f);
        assertEquals(0.8f, readAdjustments.getGamma(), 1e-4f);
        FilterSettings readFilter = read.getSettings(FilterSettings.class);
        assertEquals("imgly_lut_k2", readFilter.readFilterValue().getId());
        assertEquals(0.7f, readFilter.getFilterIntensity(), 1e-4f);

        List<LayerListSettings.LayerSettings> readLayers = read.getSettings(LayerListSettings.class).getLayers();
        // the text, the sticker and, unlicensed, the watermark
        assertEquals(3, readLayers.size());
        // Layers come back in the order they were added: text first, then the sticker.
        TextLayerSettings readText = (TextLayerSettings) readLayers.get(0);
        assertEquals("Hello beach", readText.getTextConfig().getText());
        assertEquals("imgly_font_sans", readText.getTextConfig().getFont().getId());
        assertEquals(0xFFFF0000, readText.getTextConfig().getColor());
        assertEquals(0.4, readText.getPositionX(), 1e-4);
        assertEquals(0.5, readText.getPositionY(), 1e-4);
        assertEquals(30f, readText.getRotation(), 1e-3f);
        assertEquals(0.05, readText.getTextSize(), 1e-4);
        assertEquals(0.3, readText.getBoxWidth(), 1e-4);
        ImageStickerLayerSettings readSticker = (ImageStickerLayerSettings) readLayers.get(1);
        assertEquals("imgly_sticker_star", readSticker.getStickerConfig().getId());
        assertEquals(0.3, readSticker.getPositionX(), 1e-4);
        assertEquals(0.6, readSticker.getPositionY(), 1e-4);
        assertEquals(-20f, readSticker.getStickerRotation(), 1e-3f);
        // Compared with the edited layer's width, which includes the two-to-one aspect set above.
        assertEquals(sticker.getStickerWidth(), readSticker.getStickerWidth(), 1e-4);
        assertEquals(0.5f, readSticker.getOpacity(), 1e-4f);
    }

    @Test
    public void aFocusShrunkToNothingKeepsItsOuterRadius() throws Exception {
        // the mirrored focus band made as narrow as it goes, with its soft edge around it
        FocusSettings focus = state.getStateModel(FocusSettings.class);
        focus.setFocusMode(FocusSettings.MODE.MIRRORED);
        // Centre 0.5, 0.5 and angle 0. With the fourth value at 0.0, the outer radius still reads
        // back as the fifth value, 0.3.
        focus.setFocusParameters(0.5, 0.5, 0f, 0.0, 0.3);
        assertEquals(0.3, focus.getClampedOuterRadius(), 1e-4);

        SettingsList result = state.createSettingsListDump();
        result.getSettings(LoadSettings.class).setSourceAndDeleteProtection(Uri.fromFile(photo), true);
        new PESDKFileWriter(result).writeJson(file);
        // No assets are registered here, since focus settings refer to none.
        SettingsList read = new SettingsList();
        read.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        new PESDKFileReader(read).readJson(file);

        FocusSettings readFocus = read.getSettings(FocusSettings.class);
        assertEquals(FocusSettings.MODE.MIRRORED, readFocus.getFocusMode());
        // The tolerance is ten times looser than the check before writing.
        assertEquals(0.3, readFocus.getClampedOuterRadius(), 1e-3);
    }

    @Test
    public void settingsSavedUnderALocaleWithOtherDigitsAreReadBack() throws Exception {
        FilterSettings filter = state.getStateModel(FilterSettings.class);
        filter.storeFilterValue(state.getStateModel(AssetConfig.class).findAsset(FilterAsset.class, "imgly_lut_k2"));
        SettingsList result = state.createSettingsListDump();
        result.getSettings(LoadSettings.class).setSourceAndDeleteProtection(Uri.fromFile(photo), true);
        // a phone set to Arabic writes numbers with its own digits by default
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            new PESDKFileWriter(result).writeJson(file);
        } finally {
            Locale.setDefault(locale);
        }

        SettingsList read = new SettingsList();
        read.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        new PESDKFileReader(read).readJson(file);
        // Only the filter id is checked: a number written in other digits would make the read fail
        // or change the filter found.
        assertEquals("imgly_lut_k2", read.getSettings(FilterSettings.class).readFilterValue().getId());
    }

    @Test
    public void anEmptyOrWrongFileIsRefused() throws Exception {
        SettingsList list = new SettingsList();
        list.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        PESDKFileReader reader = new PESDKFileReader(list);
        // what is no settings file at all the JSON reader refuses
        for (String wrong : new String[]{"", "not json", "{\"albums\": []}"}) {
            Files.write(file.toPath(), wrong.getBytes(StandardCharsets.UTF_8));
            try {
                reader.readJson(file);
                fail("read: " + wrong);
            } catch (IOException expected) {
            }
        }
        // a settings file without a readable version is refused before any setting changes
        String filter = "\"image\": {\"type\": \"image/jpeg\", \"width\": 300, \"height\": 200},"
                + " \"operations\": [{\"type\": \"filter\", \"options\": {\"identifier\": \"imgly_lut_k2\", \"intensity\": 0.7}}]}";
        for (String wrong : new String[]{"{\"version\": \"three\", \"meta\": {\"platform\": \"android\"}, " + filter,
                "{\"version\": \"three\", " + filter, "{" + filter}) {
            Files.write(file.toPath(), wrong.getBytes(StandardCharsets.UTF_8));
            try {
                reader.readJson(file);
                fail("read: " + wrong);
            } catch (ParseException expected) {
            }
        }
        // The filter operation in every refused file named k2. The list still reading the none
        // filter shows that none of those reads applied it.
        assertEquals("imgly_filter_none", list.getSettings(FilterSettings.class).readFilterValue().getId());
    }
}
