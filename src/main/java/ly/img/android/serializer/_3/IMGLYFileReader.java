/*
 * Loads a saved editor document from JSON and replays it into the settings models of an
 * EditorSettings instance. Each readJson overload binds the JSON to a PESDKFile tree with Jackson
 * and passes it to parseFile. parseFile checks the version, optionally sets the image source and
 * reads the image size. It then applies custom assets, crop and orientation, colour adjustments,
 * filter, layers and focus, in that order. The crop step must run before layers and focus, because
 * it fills the shared fields cropToImageCordMatrix, cropScaleValue, cropRotationValue and
 * cropIsHorizontalFlipped, which turn crop-relative positions, sizes and angles into image space.
 * Several steps catch NoClassDefFoundError, so a class that cannot be loaded drops only that step
 * or sprite.
 */
package ly.img.android.serializer._3;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.BlendModeAsset;
import com.renratro.android.obfuscated.PaintingChunk;
import com.renratro.android.obfuscated.Brush;
import com.renratro.android.obfuscated.CropAspect;
import com.renratro.android.obfuscated.CropRect;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.FilterAsset;
import com.renratro.android.obfuscated.FrameAsset;
import com.renratro.android.obfuscated.ImageStickerItem;
import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.AssetResources;
import com.renratro.android.obfuscated.OverlayAsset;
import com.renratro.android.obfuscated.SemanticVersion;
import com.renratro.android.obfuscated.TextConfig;
import com.renratro.android.obfuscated.TextStyle;
import com.renratro.android.obfuscated.TransformMatrix;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;
import java.util.List;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.brush.models.Painting;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.serializer._3._0._0.PESDKFile;
import ly.img.android.serializer._3._0._0.PESDKFileAdjustments;
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation;
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOptions;
import ly.img.android.serializer._3._0._0.PESDKFileAssetLibrary;
import ly.img.android.serializer._3._0._0.PESDKFileAssets;
import ly.img.android.serializer._3._0._0.PESDKFileBrushFace;
import ly.img.android.serializer._3._0._0.PESDKFileBrushOptions;
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite;
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation;
import ly.img.android.serializer._3._0._0.PESDKFileFilterOptions;
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation;
import ly.img.android.serializer._3._0._0.PESDKFileFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite;
import ly.img.android.serializer._3._0._0.PESDKFileFrameSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus;
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus;
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus;
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation;
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite;
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFilePath;
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus;
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileSprite;
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation;
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileStickerAsset;
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite;
import ly.img.android.serializer._3._0._0.PESDKFileStickerSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite;
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite;
import ly.img.android.serializer._3._0._0.PESDKFileTextSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation;
import ly.img.android.serializer._3._0._0.PESDKFileVector;

/**
 * Each readJson call overwrites the parse state held in the public fields below, and later steps
 * of the same call read what earlier steps wrote into them.
 */
@SuppressWarnings("unused")
public class IMGLYFileReader {
    /**
     * Index of the x value in an interleaved float pair; x values sit at even positions of the
     * point arrays handed to mapPoints.
     */
    public static final int X = 0;
    /**
     * Index of the y value in an interleaved float pair; y values sit at odd positions.
     */
    public static final int Y = 1;
    /**
     * Target of every write; also the source of the LoadSettings, TransformSettings and other
     * models fetched during parsing.
     */
    public EditorSettings settingsList;
    /**
     * Pixel rectangle of the loaded image with its origin at 0,0, set by loadImageInfo; its width
     * and height feed the crop scale and the default text design padding.
     */
    public MultiRect imageRect;
    /**
     * Taken from imageRect; normalized x values are multiplied by it before distances, angles and
     * rotations are computed, and divided by it afterwards.
     */
    public double imageAspect = 1d;
    /**
     * Total crop angle in degrees (base orientation plus straighten), negated when the crop is
     * horizontally flipped; toImageDegrees subtracts or adds it to each sprite angle.
     */
    public float cropRotationValue = 0f;
    /**
     * Ratio of the crop's shorter side to the matching image side, so 1 means uncropped. Sizes,
     * widths, font sizes and some blur intensities from the file are multiplied by it.
     */
    public double cropScaleValue = 1f;
    /**
     * Horizontal flip left after vertical flips are folded into a 180° rotation; each sprite XORs
     * it with its own horizontal flip.
     */
    public boolean cropIsHorizontalFlipped = false;
    /**
     * Maps a normalized point in crop space to a normalized point in image space, in place,
     * through mapPoints. It is identity until parseTransformationAndOrientation rebuilds it, so
     * any use before that step leaves points unchanged.
     */
    public TransformMatrix cropToImageCordMatrix = TransformMatrix.identity();

    /**
     * Document currently being parsed; assigned first in parseFile and read by every parse step.
     */
    public PESDKFile file;

    /**
     * Fetched once in the constructor; used to look up filters, frames, overlays, stickers, text
     * styles, text designs and crop aspects by identifier.
     */
    public AssetConfig config;
    /**
     * Null until parseFile parses the document's version string.
     */
    public SemanticVersion semVersion = null;
    /**
     * Half-width of the window for matching a crop ratio to a crop aspect: a ratio of 0.660
     * matches an aspect of 0.6667, because it lies within ±0.01.
     */
    public final float tolerance = 0.01f;

    /**
     * Create a instance of the file reader to write the content to a editorSettingsList
     *
     * @param editorSettingsList the list in where to write to
     */
    public IMGLYFileReader(EditorSettings editorSettingsList) {
        // The settings list is kept for all later reads; parsing does not start until a readJson
        // overload is called.
        this.settingsList = editorSettingsList;
        config = editorSettingsList.getSettings(AssetConfig.class);
    }

    /**
     * Builds imageRect from the loaded image size so that crop bounds, crop scale and padding can
     * be computed in pixels.
     */
    private void loadImageInfo() {
        LoadState loadState = settingsList.getSettings(LoadSettings.class).getStateModel(LoadState.class);
        loadState.q();

        // A rectangle that starts at 0,0 makes its width and height equal to the image's pixel
        // size.
        imageRect = MultiRect.permanent(0, 0, loadState.m().width, loadState.m().height);
        imageAspect = imageRect.getAspect();
    }

    /**
     * Copies each colour adjustment that is present in the file; absent values keep whatever the
     * settings already hold.
     */
    private void parseAdjustments() {
        try {
            PESDKFileAdjustmentsOperation operation = file.getOperation(PESDKFileAdjustmentsOperation.class);
            if (operation != null) {
                PESDKFileAdjustmentsOptions options = operation.getOptions();
                if (options != null) {
                    ColorAdjustmentSettings settings = settingsList.getSettings(ColorAdjustmentSettings.class);

                    if (options.getGamma() != null) {
                        float tmpValue = options.getGamma().floatValue();
                        // Gamma is offset by 1, and negative inputs are halved first: 0.4 becomes
                        // 1.4, and -0.4 becomes 1 + (-0.2) = 0.8.
                        settings.setGamma(1 + (tmpValue > 0 ? tmpValue : tmpValue * 0.5f));
                    }

                    if (options.getWhites() != null) {
                        settings.setWhites(options.getWhites().floatValue());
                    }
                    if (options.getBlacks() != null) {
                        settings.setBlacks(options.getBlacks().floatValue());
                    }
                    if (options.getTemperature() != null) {
                        settings.setTemperature(options.getTemperature().floatValue());
                    }

                    if (options.getClarity() != null) {
                        settings.setClarity(options.getClarity().floatValue());
                    }

                    if (options.getShadows() != null) {
                        // Shadows are doubled, so 0.3 in the file becomes 0.6 in the settings.
                        settings.setShadow(2 * options.getShadows().floatValue());
                    }

                    if (options.getContrast() != null) {
                        float tmpValue = options.getContrast().floatValue();
                        // Only positive contrast is doubled: 0.25 becomes 0.5, while -0.25 stays
                        // -0.25. Sticker contrast uses the same mapping.
                        settings.setContrast(tmpValue > 0 ? tmpValue * 2 : tmpValue);
                    }

                    if (options.getExposure() != null) {
                        settings.setExposure(options.getExposure().floatValue());
                    }
                    if (options.getHighlights() != null) {
                        settings.setHighlight(options.getHighlights().floatValue());
                    }
                    if (options.getSaturation() != null) {
                        settings.setSaturation(options.getSaturation().floatValue());
                    }

                    if (options.getBrightness() != null) {
                        settings.setBrightness(options.getBrightness().floatValue());
                    }
                    if (options.getSharpness() != null) {
                        settings.setSharpness(options.getSharpness().floatValue());
                    }

                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Registers custom sticker assets, and only when the ALLOW_CUSTOM_ASSET feature is present.
     * This has to happen before parseLayer, because readStickerSprite finds stickers by identifier
     * in the same asset config.
     */
    private void parseAssets() {
        if (settingsList.hasFeature(Feature.ALLOW_CUSTOM_ASSET)) {
            AssetConfig config = settingsList.getSettings(AssetConfig.class);
            PESDKFileAssetLibrary assetLibrary = file.getAssetLibrary();
            if (assetLibrary != null) {
                PESDKFileAssets assets = assetLibrary.getAssets();
                if (assets != null) {
                    List<PESDKFileStickerAsset> stickerAssets = assets.getStickerAssets();
                    if (stickerAssets != null) {
                        DataSourceArrayList<ImageStickerAsset> list = new DataSourceArrayList<ImageStickerAsset>();
                        for (PESDKFileStickerAsset stickerAsset : stickerAssets) {
                            // A sticker asset without raster data is skipped without notice.
                            if (stickerAsset.getRaster() != null) {
                                String raster = stickerAsset.getRaster().getData();
                                // The raster data and the identifier from the file make a
                                // temporary asset; it goes both into the local list and into the
                                // asset config.
                                ImageStickerAsset asset = ImageStickerAsset.createTemporaryAsset(stickerAsset.getIdentifier(), raster);
                                list.add(asset);
                                config.addAssets(asset);
                            }
                        }
                        // The UI registration has its own try, so a missing UI class does not undo
                        // the config registration made just above.
                        try {
                            UiConfigSticker sticker = settingsList.getSettings(UiConfigSticker.class);
                            for (ImageStickerAsset asset : list) {
                                sticker.addImageSticker(ImageStickerItem.create(asset));
                            }
                        } catch (NoClassDefFoundError ignored) {
                            // UiConfigSticker may not be on the classpath
                        }
                    }
                }
            }

        }
    }

    /**
     * withSource is a Boolean that gets unboxed, so it must not be null; the overloads without a
     * flag pass false.
     */
    private void parseFile(PESDKFile fileToParse, Boolean withSource) throws ParseException {
        // Stored before any helper runs, because every parse step reads the document from this
        // field.
        file = fileToParse;
        // A file without a readable version is refused here, before any settings are changed.
        semVersion = SemanticVersion.parse(fileToParse.getVersion());
        if (withSource) {
            String data = fileToParse.getImage().getData();
            // A null image data string leaves the current load source as it is.
            if (data != null) {
                settingsList.getSettings(LoadSettings.class).setSource(AssetResources.parse(data));
            }
        }
        // Must run before the transform step, which needs imageRect and imageAspect to build the
        // crop bounds and the coordinate matrix.
        loadImageInfo();

        // The order matters: assets come before layers so stickers resolve, and the transform
        // comes before focus and layers so positions, sizes and angles are mapped through the
        // finished crop state.
        parseAssets();
        parseTransformationAndOrientation();
        parseAdjustments();
        parseFilter();
        parseLayer();
        parseFocus();
    }

    /**
     * Looks up the filter by identifier. An unknown identifier keeps the current filter, but the
     * intensity from the file is still applied.
     */
    private void parseFilter() {
        try {
            PESDKFileFilterOperation operation = file.getOperation(PESDKFileFilterOperation.class);
            if (operation != null) {
                PESDKFileFilterOptions options = operation.getOptions();
                if (options != null) {
                    String identifier = options.getIdentifier();
                    FilterAsset filter = config.getAssetList(FilterAsset.class).get(identifier);

                    FilterSettings settings = settingsList.getSettings(FilterSettings.class);
                    if (filter != null) {
                        settings.storeFilterValue(filter);
                    }
                    // The intensity is set even when the filter was not found.
                    settings.setFilterIntensity(options.getIntensity().floatValue());
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Dispatches on the focus variant. If oneOf returns a value none of the four cases list, the
     * focus settings are not changed.
     */
    private void parseFocus() {
        try {
            PESDKFileFocusOperation operation = file.getOperation(PESDKFileFocusOperation.class);
            if (operation != null) {
                PESDKFileFocusOptions options = operation.getOptions();
                if (options != null) {
                    switch (options.oneOf()) {
                        case MIRRORED:
                            parseMirroredFocus((PESDKFileMirroredFocus) options.getValue());
                            break;
                        case RADIAL:
                            parseRadialFocus((PESDKFileRadialFocus) options.getValue());
                            break;
                        case LINEAR:
                            parseLinearFocus((PESDKFileLinearFocus) options.getValue());
                            break;
                        case GAUSSIAN:
                            parseGaussianFocus((PESDKFileGaussianFocus) options.getValue());
                            break;
                    }
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The Gaussian variant carries no position; only the intensity is set, at 20 times the blur
     * radius and without crop scaling, so a radius of 0.5 gives 10.
     */
    private void parseGaussianFocus(PESDKFileGaussianFocus gaussian) {
        try {
            PESDKFileGaussianFocusOptions options = gaussian.getOptions();
            if (options != null) {
                FocusSettings settings = settingsList.getSettings(FocusSettings.class);

                settings.setFocusMode(FocusSettings.MODE.GAUSSIAN);
                settings.setIntensity(20 * options.getBlurRadius().floatValue());
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Turns each sprite into a layer and adds the layers in file order. Readers return null for
     * anything they cannot resolve, and such sprites are left out.
     */
    private void parseLayer() {
        try {
            PESDKFileSpriteOperation operation = file.getOperation(PESDKFileSpriteOperation.class);

            if (operation != null) {
                PESDKFileSpriteOptions options = operation.getOptions();

                if (options != null) {
                    LayerListSettings layersSettings = settingsList.getSettings(LayerListSettings.class);

                    for (PESDKFileSprite fileSprite : options.getSprites()) {
                        if (fileSprite == null) {
                            continue;
                        }

                        // Stays null when the sprite type matches none of the cases or the reader
                        // rejects the sprite.
                        LayerListSettings.LayerSettings layerSettings = null;

                        // This inner catch drops only the one sprite whose classes fail to load,
                        // so the remaining sprites are still read.
                        try {
                            switch (fileSprite.oneOf()) {
                                case TEXT:
                                    layerSettings = readTextSprite((PESDKFileTextSprite) fileSprite.getValue());
                                    break;
                                case BRUSH:
                                    layerSettings = readBrushSprite((PESDKFileBrushSprite) fileSprite.getValue());
                                    break;
                                case FRAME:
                                    layerSettings = readFrameSprite((PESDKFileFrameSprite) fileSprite.getValue());
                                    break;
                                case OVERLAY:
                                    layerSettings = readOverlaySprite((PESDKFileOverlaySprite) fileSprite.getValue());
                                    break;
                                case STICKER:
                                    layerSettings = readStickerSprite((PESDKFileStickerSprite) fileSprite.getValue());
                                    break;
                                case TEXT_DESIGN:
                                    layerSettings = readTextDesignSprite((PESDKFileTextDesignSprite) fileSprite.getValue());
                                    break;
                            }
                            if (layerSettings != null) {
                                // readBrushSprite returns the same BrushSettings object each time
                                // it succeeds, so several brush sprites pass that one object here
                                // more than once.
                                layersSettings.addLayer(layerSettings);
                            }
                        } catch (NoClassDefFoundError ignored) {
                            ignored.printStackTrace();
                        }
                    }
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Sets a linear focus from two points mapped from crop space into image space.
     */
    private void parseLinearFocus(PESDKFileLinearFocus linear) {
        try {
            PESDKFileLinearFocusOptions options = linear.getOptions();
            if (options != null) {
                float[] start = options.getStart().getValue();
                float[] end = options.getEnd().getValue();
                // mapPoints rewrites start and end in place, so after this both hold normalized
                // image coordinates.
                cropToImageCordMatrix.mapPoints(start);
                cropToImageCordMatrix.mapPoints(end);
                // x is multiplied by the aspect so the angle and the distance are measured in
                // equal units on both axes.
                double dx = end[X] * imageAspect - start[X] * imageAspect;
                double dy = end[Y] - start[Y];
                // The 90° offset turns the focus band perpendicular to the start-to-end line. With
                // aspect 1, start (0.5,0.4) and end (0.5,0.6): dx=0, dy=0.2, atan2 gives 90°, so
                // the angle is 180°, and dist is 0.2.
                double angle = 90 + Math.toDegrees(Math.atan2(dy, dx));
                double dist = Math.sqrt(dx * dx + dy * dy);

                FocusSettings settings = settingsList.getSettings(FocusSettings.class);

                settings.setFocusMode(FocusSettings.MODE.LINEAR);
                // The intensity scales with the crop, so a radius of 0.5 with cropScaleValue 0.5
                // gives 5.
                settings.setIntensity((float) (20 * options.getBlurRadius().doubleValue() * cropScaleValue));
                // The center is the start point. The inner distance is half of the start-to-end
                // distance and the outer is the full distance, both crop scaled: 0.1 and 0.2 for
                // the example above at scale 1.
                settings.setFocusParameters(start[X], start[Y], (float) angle, dist / 2 * cropScaleValue, dist * cropScaleValue);
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Sets a mirrored focus centered between the two mapped points. Unlike the linear variant, the
     * band is given by size fields rather than by the distance between the points.
     */
    private void parseMirroredFocus(PESDKFileMirroredFocus mirrored) {
        try {
            PESDKFileMirroredFocusOptions options = mirrored.getOptions();
            if (options != null) {
                float[] start = options.getStart().getValue();
                float[] end = options.getEnd().getValue();
                cropToImageCordMatrix.mapPoints(start);
                cropToImageCordMatrix.mapPoints(end);
                double dx = end[X] * imageAspect - start[X] * imageAspect;
                double dy = end[Y] - start[Y];
                // There is no 90° offset here, so the angle follows the start-to-end line itself.
                double angle = Math.toDegrees(Math.atan2(dy, dx));
                double dist = options.getSize().floatValue();
                // The outer edge is the size plus the gradient size: a size of 0.1 with a gradient
                // of 0.05 gives 0.1 inner and 0.15 outer, before crop scaling.
                final double dist_end = dist + options.getGradientSize().floatValue();

                FocusSettings settings = settingsList.getSettings(FocusSettings.class);

                settings.setFocusMode(FocusSettings.MODE.MIRRORED);
                settings.setIntensity((float) (options.getBlurRadius().doubleValue() * 20 * cropScaleValue));
                // The midpoint of start and end, in normalized image coordinates, becomes the
                // focus center.
                settings.setFocusParameters((start[X] + end[X]) / 2f, (start[Y] + end[Y]) / 2, (float) angle, dist * cropScaleValue, dist_end * cropScaleValue);
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Sets a radial focus centered on start, with a radius equal to the distance to end.
     */
    private void parseRadialFocus(PESDKFileRadialFocus radial) {
        try {
            PESDKFileRadialFocusOptions options = radial.getOptions();
            if (options != null) {
                float[] start = options.getStart().getValue();
                float[] end = options.getEnd().getValue();
                cropToImageCordMatrix.mapPoints(start);
                cropToImageCordMatrix.mapPoints(end);
                double dx = end[X] * imageAspect - start[X] * imageAspect;
                double dy = end[Y] - start[Y];
                double angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                // The radius never drops below 0.01, so coincident start and end points still give
                // a usable circle.
                double dist = Math.max(Math.sqrt(dx * dx + dy * dy), 0.01);
                // The outer radius adds the gradient radius: a radius of 0.2 with a gradient of
                // 0.1 gives 0.3.
                final double gradient_end = dist + options.getGradientRadius().floatValue();

                FocusSettings settings = settingsList.getSettings(FocusSettings.class);

                settings.setFocusMode(FocusSettings.MODE.RADIAL);
                // Unlike the linear and mirrored variants, this intensity is not multiplied by
                // cropScaleValue.
                settings.setIntensity(20 * options.getBlurRadius().floatValue());
                settings.setFocusParameters(start[X], start[Y], (float) angle, dist * cropScaleValue, gradient_end * cropScaleValue);
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Computes the crop rectangle, orientation, flip, straighten angle and crop aspect for
     * TransformSettings. It also rebuilds the shared crop-to-image matrix, crop scale and crop
     * rotation that focus and sprite readers depend on.
     */
    private void parseTransformationAndOrientation() {
        PESDKFileTransformOperation transformOperation = file.getOperation(PESDKFileTransformOperation.class);
        PESDKFileOrientationOperation orientationOperation = file.getOperation(PESDKFileOrientationOperation.class);
        TransformSettings settings = settingsList.getSettings(TransformSettings.class);

        CropRect cropBounds;
        // Without an orientation operation the image is treated as unrotated and unflipped.
        int baseOrientation = 0;
        boolean baseVerticalFlipped = false;
        boolean baseHorizontalFlipped = false;

        if (orientationOperation != null) {
            // The rotation is handled as whole degrees; later code tests it with % 180 and adds it
            // to degree values.
            baseOrientation = orientationOperation.getOptions().getRotation();
            baseHorizontalFlipped = orientationOperation.getOptions().getFlipHorizontally();
            baseVerticalFlipped = orientationOperation.getOptions().getFlipVertically();
        }


        // Despite the name, this holds degrees converted from the file's radians. Values over 180
        // are wrapped negative: 6.1 rad is about 349.5°, which becomes about -10.5°.
        float cropOrientationInRad = 0f;
        if (transformOperation != null) {
            cropOrientationInRad = (float) Math.toDegrees(transformOperation.getOptions().getRotation());
            if (cropOrientationInRad > 180) {
                cropOrientationInRad = cropOrientationInRad - 360;
            }

            // For 0° or 180° the crop corners from the file are used directly as normalized
            // bounds.
            if (baseOrientation % 180 == 0) {
                cropBounds = new CropRect(
                        transformOperation.getOptions().getStart().getX(),
                        transformOperation.getOptions().getStart().getY(),
                        transformOperation.getOptions().getEnd().getX(),
                        transformOperation.getOptions().getEnd().getY(),
                        imageRect.getAspect());
            } else {
                // For 90° or 270° the crop is rebuilt about its center with the half-extents
                // swapped and rescaled by the aspect. Aspect 2 with start (0.25,0.25) and end
                // (0.75,0.75) gives dx=0.5, dy=0.125 and a center of 0.5,0.5, so x spans 0.375 to
                // 0.625 and y spans 0 to 1.
                double dx = (transformOperation.getOptions().getEnd().getX() - transformOperation.getOptions().getStart().getX()) / 2 * imageAspect;
                double dy = (transformOperation.getOptions().getEnd().getY() - transformOperation.getOptions().getStart().getY()) / 2 / imageAspect;
                double mx = (transformOperation.getOptions().getEnd().getX() + transformOperation.getOptions().getStart().getX()) / 2;
                double my = (transformOperation.getOptions().getEnd().getY() + transformOperation.getOptions().getStart().getY()) / 2;

                cropBounds = new CropRect(
                        mx - dy,
                        my - dx,
                        mx + dy,
                        my + dx,
                        imageRect.getAspect()
                );
            }
        } else {
            // With no transform operation and no rotation, the crop covers the whole image, 0 to 1
            // on both axes.
            if (baseOrientation % 180 == 0) {
                cropBounds = new CropRect(
                        0,
                        0,
                        1,
                        1,
                        imageRect.getAspect());
            } else {
                // With no transform operation but a 90° or 270° rotation, the default crop is
                // centered at 0.5,0.5 with the extents rescaled by the aspect; at aspect 1 it is
                // the full unit square.
                cropBounds = new CropRect(
                        .5 - .5 / imageAspect,
                        .5 - .5 * imageAspect,
                        .5 + .5 / imageAspect,
                        .5 + .5 * imageAspect,
                        imageRect.getAspect()
                );
            }
        }


        // TransformSettings gets only a horizontal flip flag, so vertical flips are expressed as
        // an added 180° rotation. Adding 180 can push the orientation past 360 (270 becomes 450),
        // but the later % 180 tests and the crop bounds built above are unaffected.
        if (baseHorizontalFlipped && baseVerticalFlipped) {
            // rotate by 180°
            baseOrientation += 180;
            baseHorizontalFlipped = false;
        } else if (baseVerticalFlipped) {
            // rotate by 180 ° and flip horizontal
            baseOrientation += 180;
            baseHorizontalFlipped = true;
        }

        // Stored for the sprite readers, which XOR it with each sprite's own horizontal flip.
        cropIsHorizontalFlipped = baseHorizontalFlipped;
        cropRotationValue = baseOrientation + cropOrientationInRad;

        // The crop size in pixels: normalized width and height times the image's pixel size.
        final double cropWidth = cropBounds.getWidth() * imageRect.width();
        final double cropHeight = cropBounds.getHeight() * imageRect.height();

        // The shorter crop side is divided by the image side it lines up with, with the sides
        // swapped for 90° and 270°. For a 4000×3000 image and a crop of 0.5 by 1 at 0°, the crop
        // is 2000×3000, so the scale is 2000/4000 = 0.5.
        if (cropWidth < cropHeight) {
            cropScaleValue = cropWidth / ((baseOrientation % 180 == 0) ? imageRect.width() : imageRect.height());
        } else {
            cropScaleValue = cropHeight / ((baseOrientation % 180 == 0) ? imageRect.height() : imageRect.width());
        }

        settings.setHorizontalFlipped(baseHorizontalFlipped);
        settings.setOrientation(baseOrientation);
        settings.setStraighten(cropOrientationInRad);
        settings.setCropRect(cropBounds);
        // The crop aspect is set only when the file has a transform operation; otherwise the
        // current aspect stays.
        if (transformOperation != null) {
            String identifier = null;
            if (transformOperation.getOptions() != null) {
                identifier = transformOperation.getOptions().getIdentifier();
            }
            // Without an identifier, the first non-custom aspect whose ratio lies within tolerance
            // of the crop's width/height ratio wins. For the 2000×3000 crop the ratio is 0.667,
            // which matches an aspect of 0.6667; if nothing matches, the aspect becomes NONE.
            if (identifier == null) {
                double ratio = cropWidth / cropHeight;
                CropAspect bestCrop = null;
                for (CropAspect asset : config.getAssetList(CropAspect.class)) {
                    if (asset.isCustom()) {
                        continue;
                    }
                    if (ratio >= asset.getRatio().doubleValue() - tolerance && ratio <= asset.getRatio().doubleValue() + tolerance) {
                        bestCrop = asset;
                        break;
                    }
                }
                if (bestCrop != null) {
                    settings.setAspect(bestCrop);
                } else {
                    settings.setAspect(CropAspect.NONE);
                }

            } else {
                // A given identifier that is not found in the config leaves the aspect unchanged.
                CropAspect crop = config.findAsset(CropAspect.class, identifier);
                if (crop != null) {
                    settings.setAspect(crop);
                }
            }
        }

        // The four corners of the unit crop square in the order top-left, top-right, bottom-right,
        // bottom-left, as interleaved x,y pairs.
        float[] src = new float[8];

        // When flipped, each corner takes the mirrored x, so left and right swap and the matrix
        // built below mirrors crop space.
        if (baseHorizontalFlipped) {
            src[0] = 1;
            src[1] = 0;
            src[2] = 0;
            src[3] = 0;
            src[4] = 0;
            src[5] = 1;
            src[6] = 1;
            src[7] = 1;
        } else {
            src[0] = 0;
            src[1] = 0;
            src[2] = 1;
            src[3] = 0;
            src[4] = 1;
            src[5] = 1;
            src[6] = 0;
            src[7] = 1;
        }

        // The same four corners of the crop rectangle in image space, with x multiplied by the
        // aspect so the rotation below keeps its shape.
        float[] dst = new float[]{
                (float) (cropBounds.getLeft() * imageAspect), (float) cropBounds.getTop(),
                (float) (cropBounds.getRight() * imageAspect), (float) cropBounds.getTop(),
                (float) (cropBounds.getRight() * imageAspect), (float) cropBounds.getBottom(),
                (float) (cropBounds.getLeft() * imageAspect), (float) cropBounds.getBottom(),
        };

        cropToImageCordMatrix.reset();
        // Rotates the corners by the negative total angle around the crop center, which puts them
        // where the rotated crop sits on the unrotated image.
        cropToImageCordMatrix.setRotate(-baseOrientation - cropOrientationInRad,
                (float) (cropBounds.getCenterX() * imageAspect),
                (float) cropBounds.getCenterY());
        cropToImageCordMatrix.mapPoints(dst);
        // Dividing each x back by the aspect returns the corners to normalized image coordinates.
        dst[0] /= imageAspect;
        dst[2] /= imageAspect;
        dst[4] /= imageAspect;
        dst[6] /= imageAspect;

        cropToImageCordMatrix.reset();
        // Maps the four unit-square points onto the four rotated corners. Afterwards any
        // normalized crop point maps to a normalized image point: with no rotation or flip and
        // crop bounds 0.25,0 to 0.75,1 at aspect 1, crop point 0,0 maps to 0.25,0 and 0.5,0.5 maps
        // to 0.5,0.5.
        cropToImageCordMatrix.setPolyToPoly(src, 0, dst, 0, 4);
        cropRotationValue = baseOrientation + cropOrientationInRad;
        // The rotation is negated for a flipped crop: orientation 90 with straighten -10.5 gives
        // 79.5, or -79.5 when flipped.
        cropRotationValue = (baseHorizontalFlipped ? -1 : 1) * (baseOrientation + cropOrientationInRad);
    }

    @Nullable
    private LayerListSettings.LayerSettings readBrushSprite(PESDKFileBrushSprite fileSprite) {
        try {
            PESDKFileBrushOptions options = fileSprite.getOptions();
            if (options != null) {
                BrushSettings brushSettings = settingsList.getSettings(BrushSettings.class);
                Painting.PaintingChunkList chunkList = brushSettings.getPainting().getChunks();
                chunkList.lock();

                List<PESDKFilePath> paths = options.getPaths();

                for (int i = 0; i < paths.size(); i++) {
                    PESDKFilePath path = paths.get(i);

                    List<PESDKFileVector> points = paths.get(i).getPoints();
                    int p = 0;
                    // Holds the points as interleaved x,y pairs, so three points take six floats.
                    float[] pathUV = new float[points.size() * 2];
                    for (int pindex = 0; pindex < points.size(); pindex++) {
                        final PESDKFileVector point = points.get(pindex);
                        pathUV[p++] = point.getX().floatValue();
                        pathUV[p++] = point.getY().floatValue();
                    }

                    // Converts the whole path from crop space into image space in one call, in
                    // place.
                    cropToImageCordMatrix.mapPoints(pathUV);
                    PESDKFileBrushFace brushFace = path.getBrush();
                    // The size is halved and crop scaled: 0.02 at cropScaleValue 0.5 gives 0.005.
                    // Hardness and the RGBA colour are taken unchanged.
                    Brush brush = new Brush(
                            brushFace.getSize().doubleValue() * cropScaleValue * 0.5,
                            brushFace.getHardness().doubleValue(),
                            brushFace.getColor().getRgba().getValue()
                    );
                    PaintingChunk chunk = new PaintingChunk(brush, pathUV);
                    chunkList.add(chunk);
                }
                chunkList.unlock();
                return brushSettings;
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Nullable
    private LayerListSettings.LayerSettings readFrameSprite(PESDKFileFrameSprite sprite) {
        try {
            PESDKFileFrameSpriteOptions options = sprite.getOptions();
            if (options != null) {
                FrameSettings settings = settingsList.getSettings(FrameSettings.class);
                FrameAsset frame = config.getAssetList(FrameAsset.class).get(options.getIdentifier());
                if (frame != null) {
                    settings.setFrameConfig(frame);
                    // Scale and opacity are optional; a missing value keeps the current one.
                    if (options.getSize() != null) {
                        settings.setFrameScale(options.getSize().floatValue());
                    }
                    if (options.getAlpha() != null) {
                        settings.setFrameOpacity(options.getAlpha().floatValue());
                    }
                    return settings;
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Nullable
    private LayerListSettings.LayerSettings readOverlaySprite(PESDKFileOverlaySprite sprite) {
        try {
            PESDKFileOverlaySpriteOptions options = sprite.getOptions();
            if (options != null) {
                OverlaySettings settings = settingsList.getSettings(OverlaySettings.class);
                if (options.getIntensity() != null) {
                    settings.a(options.getIntensity().floatValue());
                }
                // The blend mode is looked up by its string form; an unknown mode keeps the
                // current blend mode.
                BlendModeAsset mode = config.getAssetList(BlendModeAsset.class).get(options.getBlendMode().toString());
                if (mode != null) {
                    settings.setBlendMode(mode.getBlendMode());
                }
                OverlayAsset overlay = config.getAssetList(OverlayAsset.class).get(options.getIdentifier());
                if (overlay != null) {
                    settings.setOverlayAsset(overlay);
                    return settings;
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Nullable
    private LayerListSettings.LayerSettings readStickerSprite(PESDKFileStickerSprite fileSprite) {
        try {
            PESDKFileStickerSpriteOptions options = fileSprite.getOptions();

            if (options != null) {
                ImageStickerAsset asset = config.getAssetList(ImageStickerAsset.class).get(options.getIdentifier());
                if (asset != null) {
                    ImageStickerLayerSettings layerSettingsStickerList = new ImageStickerLayerSettings(asset);
                    float[] spriteUV = options.getPosition().getValue();
                    // The position is mapped in place from crop space to normalized image space
                    // before placement.
                    cropToImageCordMatrix.mapPoints(spriteUV);

                    // The sticker's size is its larger dimension times the crop scale, and its
                    // angle is converted by toImageDegrees relative to the crop rotation.
                    layerSettingsStickerList.placeSticker(
                            spriteUV[X],
                            spriteUV[Y],
                            (float) toImageDegrees(options.getRotation()),
                            options.getDimensions().getMax() * cropScaleValue
                    );
                    PESDKFileAdjustments adjustments = options.getAdjustments();
                    if (adjustments != null) {
                        // Contrast uses the same mapping as the global adjustment: positive values
                        // are doubled and negative values are kept.
                        layerSettingsStickerList.setContrast((float) (adjustments.getContrast() > 0 ? adjustments.getContrast() * 2 : adjustments.getContrast()));
                        layerSettingsStickerList.setBrightness((float) adjustments.getBrightness());
                        layerSettingsStickerList.setSaturation((float) adjustments.getSaturation());
                    }
                    Boolean isFlipHorizontally = options.getFlipHorizontally();
                    boolean baseHorizontalFlip = false;
                    if (isFlipHorizontally != null) {
                        baseHorizontalFlip = isFlipHorizontally;
                    }
                    // XOR applies a flip only when exactly one of the crop flip and the sprite
                    // flip is set; when both are set they cancel out.
                    if (cropIsHorizontalFlipped ^ baseHorizontalFlip) {
                        layerSettingsStickerList.applyHorizontalFlip();
                    }

                    Boolean isFlipVertically = options.getFlipVertically();
                    boolean baseVerticalFlip = false;
                    if (isFlipVertically != null) {
                        baseVerticalFlip = isFlipVertically;
                    }
                    // The vertical flip is applied as given, because vertical crop flips were
                    // already folded into the crop rotation.
                    if (baseVerticalFlip) {
                        layerSettingsStickerList.applyVerticalFlip();
                    }

                    if (options.getAlpha() != null) {
                        layerSettingsStickerList.setOpacity(options.getAlpha().floatValue());
                    }
                    if (options.getTintColor() != null) {
                        final int color = options.getTintColor().getRgba().getValue();
                        final String tintMode = options.getTintMode();
                        // Tint mode "solid" sets a tint colour and "colorized" sets an ink colour;
                        // any other mode, null included, picks by the asset's option mode.
                        if ("solid".equals(tintMode)) {
                            layerSettingsStickerList.setTintColor(color);
                        } else if ("colorized".equals(tintMode)) {
                            layerSettingsStickerList.setInkColor(color);
                        } else {
                            if (asset.getOptionMode() == ImageStickerAsset.OPTION_MODE.INK_STICKER) {
                                layerSettingsStickerList.setInkColor(color);
                            } else {
                                layerSettingsStickerList.setTintColor(color);
                            }
                        }
                    }
                    return layerSettingsStickerList;
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Nullable
    private LayerListSettings.LayerSettings readTextDesignSprite(PESDKFileTextDesignSprite fileSprite) {
        try {
            PESDKFileTextDesignSpriteOptions options = fileSprite.getOptions();

            if (options != null) {
                TextDesign design = config.getAssetList(TextDesign.class).get(options.getIdentifier());
                if (design != null) {
                    TextDesignLayerSettings layer = new TextDesignLayerSettings(design);
                    float[] spriteUV = options.getPosition().getValue();
                    cropToImageCordMatrix.mapPoints(spriteUV);

                    layer.setPosition((double) spriteUV[X],
                            (double) spriteUV[Y],
                            (float) toImageDegrees(options.getRotation()),
                            options.getWidth() * cropScaleValue);

                    Boolean isFlipHorizontally = options.getFlipHorizontally();
                    boolean baseHorizontalFlip = false;
                    if (isFlipHorizontally != null) {
                        baseHorizontalFlip = isFlipHorizontally;
                    }
                    if (cropIsHorizontalFlipped ^ baseHorizontalFlip) {
                        layer.applyHorizontalFlip();
                    }

                    Boolean isFlipVertically = options.getFlipVertically();
                    boolean baseVerticalFlip = false;
                    if (isFlipVertically != null) {
                        baseVerticalFlip = isFlipVertically;
                    }
                    if (baseVerticalFlip) {
                        layer.applyVerticalFlip();
                    }
                    layer.setInverted(options.getInverted().booleanValue());
                    layer.setText(options.getText());
                    layer.setSeed(Long.valueOf(options.getSeed()));
                    layer.setColor(options.getColor().getRgba().getValue());

                    // Without a padding value, the padding is twice the image diagonal in pixels:
                    // a 4000×3000 image has a diagonal of 5000, which gives 10000.
                    if (options.getPadding() != null) {
                        layer.setPadding(options.getPadding().doubleValue());
                    } else {
                        layer.setPadding(Math.sqrt(
                                imageRect.width() * imageRect.width() + imageRect.height() * imageRect.height()
                        ) * 2d);
                    }

                    return layer;
                }
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Nullable
    private LayerListSettings.LayerSettings readTextSprite(PESDKFileTextSprite fileSprite) {
        try {
            PESDKFileTextSpriteOptions options = fileSprite.getOptions();
            if (options != null) {
                TextStyle style = config.getAssetList(TextStyle.class).get(options.getFontIdentifier());

                TextConfig textConfig = new TextConfig(
                        options.getText(),
                        options.getAlignment().getValue(),
                        style,
                        options.getColor().getRgba().getValue(),
                        options.getBackgroundColor().getRgba().getValue()
                );

                TextLayerSettings layer = new TextLayerSettings(textConfig);

                float[] spriteUV = options.getPosition().getValue();
                cropToImageCordMatrix.mapPoints(spriteUV);

                // The font size and the maximum width are both multiplied by the crop scale, so
                // text keeps its size relative to the cropped image.
                layer.setPosition(
                        spriteUV[X],
                        spriteUV[Y],
                        (float) toImageDegrees(options.getRotation()),
                        options.getFontSize() * cropScaleValue,
                        options.getMaxWidth() * cropScaleValue);

                Boolean isFlipHorizontally = options.getFlipHorizontally();
                boolean baseHorizontalFlip = false;
                if (isFlipHorizontally != null) {
                    baseHorizontalFlip = isFlipHorizontally;
                }
                if (cropIsHorizontalFlipped ^ baseHorizontalFlip) {
                    layer.applyHorizontalFlip();
                }

                Boolean isFlipVertically = options.getFlipVertically();
                boolean baseVerticalFlip = false;
                if (isFlipVertically != null) {
                    baseVerticalFlip = isFlipVertically;
                }
                if (baseVerticalFlip) {
                    layer.applyVerticalFlip();
                }


                return layer;
            }
        } catch (NoClassDefFoundError ignored) {
            ignored.printStackTrace();
        }

        return null;
    }

    /**
     * Converts a sprite angle from radians to degrees relative to the crop. Not flipped: 30° with
     * cropRotationValue 90 gives -60. Flipped, the sprite angle is negated and the crop rotation
     * added: 30° with -90 gives -120.
     */
    private double toImageDegrees(double degree) {
        degree = Math.toDegrees(degree);
        degree = cropIsHorizontalFlipped ? -degree + cropRotationValue : degree - cropRotationValue;
        return degree;
    }

    /**
     * This will load an EditorSettings from json formatted File.
     *
     * @param jsonFile      the json formatted File
     * @param includeBinary should the binary image data will be loaded into the setting list.
     * @throws ParseException this will thrown if the file format is not valid
     * @throws IOException    this will thrown if an IO Error occur during file read
     */
    public void readJson(File jsonFile, Boolean includeBinary) throws IOException, ParseException {
        // A new mapper is made for each call. Jackson binding errors are IOException subclasses,
        // so malformed JSON fails here before any settings are touched.
        ObjectMapper mapper = new ObjectMapper();
        PESDKFile tmpFile = mapper.readValue(jsonFile, PESDKFile.class);
        parseFile(tmpFile, includeBinary);
    }

    /**
     * This will load an EditorSettings from json formatted File.
     *
     * @param jsonFile the json formatted File
     * @throws ParseException this will thrown if the file format is not valid
     * @throws IOException    this will thrown if an IO Error occur during file read
     */
    public void readJson(File jsonFile) throws IOException, ParseException {
        // Passing false leaves the load source unchanged and applies only the edits.
        readJson(jsonFile, false);
    }

    /**
     * This will load an EditorSettings from json formatted inputStream.
     *
     * @param inputStream   the json formatted inputStream
     * @param includeBinary should the binary image data will be loaded into the setting list.
     * @throws ParseException this will thrown if the inputStream format is not valid
     * @throws IOException    this will thrown if an IO Error occur during inputStream read
     */
    public void readJson(InputStream inputStream, Boolean includeBinary) throws IOException, ParseException {
        // Same flow as the file overload; only the JSON source differs.
        ObjectMapper mapper = new ObjectMapper();
        PESDKFile tmpFile = mapper.readValue(inputStream, PESDKFile.class);
        parseFile(tmpFile, includeBinary);
    }

    /**
     * This will load an EditorSettings from json formatted inputStream.
     *
     * @param inputStream the json formatted inputStream
     * @throws ParseException this will thrown if the inputStream format is not valid
     * @throws IOException    this will thrown if an IO Error occur during inputStream read
     */
    public void readJson(InputStream inputStream) throws IOException, ParseException {
        readJson(inputStream, false);
    }

    /**
     * This will load an EditorSettings from a string with json formatted data.
     *
     * @param jsonString    the json formatted string
     * @param includeBinary should the binary image data will be loaded into the setting list.
     * @throws ParseException this will thrown if the jsonString format is not valid
     * @throws IOException    this will thrown if an IO Error occur during inputStream read
     */
    public void readJson(String jsonString, Boolean includeBinary) throws IOException, ParseException {
        // Same flow as the file overload, reading the JSON from the string.
        ObjectMapper mapper = new ObjectMapper();
        PESDKFile tmpFile = mapper.readValue(jsonString, PESDKFile.class);
        parseFile(tmpFile, includeBinary);
    }

    /**
     * This will load an EditorSettings from a string with json formatted data.
     *
     * @param jsonString the json formatted string
     * @throws ParseException this will thrown if the jsonString format is not valid
     * @throws IOException    this will thrown if an IO Error occur during inputStream read
     */
    public void readJson(String jsonString) throws IOException, ParseException {
        readJson(jsonString, false);
    }

    /**
     * This will load an EditorSettings from a byte array with json formatted data.
     *
     * @param jsonBuffer    the json formatted byte array
     * @param includeBinary should the binary image data will be loaded into the setting list.
     * @throws ParseException this will thrown if the jsonBuffer format is not valid
     * @throws IOException    this will thrown if an IO Error occur during inputStream read
     */
    public void readJson(byte[] jsonBuffer, Boolean includeBinary) throws IOException, ParseException {
        // Same flow as the file overload, reading the JSON from the byte array.
        ObjectMapper mapper = new ObjectMapper();
        PESDKFile tmpFile = mapper.readValue(jsonBuffer, PESDKFile.class);
        parseFile(tmpFile, includeBinary);
    }

    /**
     * This will load an EditorSettings from a byte array with json formatted data.
     *
     * @param jsonBuffer the json formatted byte array
     * @throws ParseException this will thrown if the jsonBuffer format is not valid
     * @throws IOException    this will thrown if an IO Error occur during inputStream read
     */
    public void readJson(byte[] jsonBuffer) throws IOException, ParseException {
        readJson(jsonBuffer, false);
    }

    /**
     * This will load an EditorSettings from json formatted reader.
     *
     * @param reader        the json formatted reader
     * @param includeBinary should the binary image data will be loaded into the setting list.
     * @throws ParseException this will thrown if the reader format is not valid
     * @throws IOException    this will thrown if an IO Error occur during reader read
     */
    public void readJson(Reader reader, Boolean includeBinary) throws IOException, ParseException {
        // Same flow as the file overload, reading the JSON from the reader.
        ObjectMapper mapper = new ObjectMapper();
        PESDKFile tmpFile = mapper.readValue(reader, PESDKFile.class);
        parseFile(tmpFile, includeBinary);
    }

    /**
     * This will load an EditorSettings from json formatted reader.
     *
     * @param reader the json formatted reader
     * @throws ParseException this will thrown if the reader format is not valid
     * @throws IOException    this will thrown if an IO Error occur during reader read
     */
    public void readJson(Reader reader) throws IOException, ParseException {
        readJson(reader, false);
    }
}
