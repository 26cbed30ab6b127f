/*
 * Turns the editor state held in a settings list into a serializable file model and writes it as
 * JSON with Jackson's ObjectMapper. Every public writeJson variant calls createFile, which first
 * runs loadImageInfo to fill the shared fields: the image rectangle, its aspect, the image-to-crop
 * matrix, and the crop rotation, scale and flip. createFile then builds the operations in a fixed
 * order: transformation, orientation, filter, adjustments, focus and layers. The focus and layer
 * writers use those shared fields to move positions, angles and sizes from normalized image space
 * into normalized crop space. Sticker writing fills a map of embedded assets, which
 * writeAssetLibrary reads last, and most writers return null on NoClassDefFoundError so that the
 * entry is dropped.
 */
package ly.img.android.serializer._3;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.CropRect;
import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.CropAspect;
import com.renratro.android.obfuscated.OverlayAsset;
import com.renratro.android.obfuscated.PaintingChunk;
import com.renratro.android.obfuscated.PathPoints;
import com.renratro.android.obfuscated.SettingsList;
import com.renratro.android.obfuscated.TextConfig;
import com.renratro.android.obfuscated.ToolOption;
import com.renratro.android.obfuscated.TransformMatrix;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.brush.models.Painting;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.serializer._3._0._0.PESDKFile;
import ly.img.android.serializer._3._0._0.PESDKFileAdjustments;
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation;
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOptions;
import ly.img.android.serializer._3._0._0.PESDKFileAssetData;
import ly.img.android.serializer._3._0._0.PESDKFileAssetLibrary;
import ly.img.android.serializer._3._0._0.PESDKFileAssets;
import ly.img.android.serializer._3._0._0.PESDKFileBrushFace;
import ly.img.android.serializer._3._0._0.PESDKFileBrushOptions;
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite;
import ly.img.android.serializer._3._0._0.PESDKFileColor;
import ly.img.android.serializer._3._0._0.PESDKFileDimensions;
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation;
import ly.img.android.serializer._3._0._0.PESDKFileFilterOptions;
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation;
import ly.img.android.serializer._3._0._0.PESDKFileFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite;
import ly.img.android.serializer._3._0._0.PESDKFileFrameSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus;
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileImage;
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus;
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileMeta;
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus;
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocusOptions;
import ly.img.android.serializer._3._0._0.PESDKFileOperation;
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation;
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOptions;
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
import ly.img.android.serializer._3._0._0.PESDKFileSuperColor;
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite;
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite;
import ly.img.android.serializer._3._0._0.PESDKFileTextSpriteOptions;
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation;
import ly.img.android.serializer._3._0._0.PESDKFileTransformOptions;
import ly.img.android.serializer._3._0._0.PESDKFileVector;

/**
 * Writes the current state of a {@link SettingsList} as a {@link PESDKFile} json document.
 *
 * @see #createFile
 */
public class IMGLYFileWriter {
  /**
   * X and Y index the x and y slots of an interleaved point array laid out as [x0, y0, x1, y1];
   * the second point's slots are addressed directly as 2 and 3 further down.
   */
  public static final int X = 0;
  public static final int Y = 1;

  /**
   * Source of every value written; it is set only by the constructor and read again on each write
   * call.
   */
  public SettingsList settingsList;
  /**
   * Aspect of imageRect as returned by getAspect; normalized x values are multiplied by it before
   * a rotation so that both axes are rotated in one unit, and divided by it afterwards.
   */
  public double imageAspect;
  /**
   * Obtained from a pool in loadImageInfo and recycled at the end of createFile, so it is valid
   * only while a single createFile call runs.
   */
  public MultiRect imageRect;
  /**
   * Maps normalized image coordinates onto the crop quad, so that the crop's corners land on the
   * unit square; it is rebuilt by loadImageInfo and read by the brush, sticker, text and focus
   * writers.
   */
  public TransformMatrix imageToCropCordMatrix = TransformMatrix.identity();
  /**
   * Crop rotation in degrees, negated when the crop is horizontally flipped; toCropRadians adds it
   * to each layer rotation.
   */
  public float cropRotationValue = 0;
  /**
   * Ratio of an image side to the matching crop side; it is multiplied into sizes such as brush
   * width, font size, sticker dimensions and blur radius.
   */
  public double cropScaleValue = 1;
  /**
   * XORed into each layer's own flip flag, so a flipped layer inside a flipped crop is written as
   * not flipped.
   */
  public boolean cropIsHorizontalFlipped = false;
  /**
   * Embedded sticker assets keyed by sticker id; entries stay in this map across createFile calls
   * on the same writer, so a second write repeats assets from the first.
   */
  public HashMap<String, PESDKFileStickerAsset> pesdkStickerAssets = new HashMap<>();

  /**
   * Simple constructor
   *
   * @param settingsList The {@link SettingsList} to read from
   */
  public IMGLYFileWriter(SettingsList settingsList) {
    this.settingsList = settingsList;
  }

  /**
   * Returns a {@link PESDKFile} instance that represents the current state of the provided {@link
   * SettingsList}.
   *
   * @return a {@link PESDKFile} instance that represents the current state of the provided {@link
   * SettingsList}.
   */
  private PESDKFile createFile() {
    // This must run before any writer below, because it sets imageRect, imageAspect, the crop
    // matrix and the crop rotation, scale and flip that they read.
    String imageType = loadImageInfo();

    // addNullSafe drops every writer that returned null, so disabled or missing features leave no
    // entry; the asset library is built after the operations because writeLayer fills the sticker
    // asset map.
    PESDKFile file = new PESDKFile()
        .setVersion("3.8.0")
        .setImage(
            new PESDKFileImage()
                .setWidth((int) imageRect.width())
                .setHeight((int) imageRect.height())
                .setType(imageType)
        )
        .setMeta(new PESDKFileMeta()
            .setCreatedAt(new Date())
            .setPlatform(PESDKFileMeta.Platform.ANDROID)
            .setVersion("7.6.0")
        )
        .setOperations(
            new PESDKFileOperationsList()
                .addNullSafe(writerTransformation())
                .addNullSafe(writerOrientation())
                .addNullSafe(writeFilter())
                .addNullSafe(writeAdjustments())
                .addNullSafe(writeFocus())
                .addNullSafe(writeLayer())
        )
        .setAssetLibrary(writeAssetLibrary());

    // The rectangle goes back to the pool only after every writer that reads it has run; the field
    // must not be used after this point.
    imageRect.recycle();
    return file;
  }

  /**
   * Loads the source image info and prepares the matrix from image to crop coordinates.
   *
   * @return The mimeType of the image, or "video" if there is no image source
   */
  private String loadImageInfo() {
    // The load state supplies both the source size used for imageRect and the image source used
    // for the returned type.
    LoadState loadState = settingsList.getStateModel(LoadState.class);
    loadState.q();

    // The rectangle spans from the origin to the source width and height in pixels, so the crop
    // rectangle below is measured against full image bounds.
    imageRect = MultiRect.obtain(
        0, 0, loadState.m().width, loadState.m().height
    );

    imageAspect = imageRect.getAspect();

    {
      TransformSettings transformSettings = settingsList.getSettings(TransformSettings.class);
      // The crop rect is relative to the image bounds, so multiplying its extents by the pixel
      // size gives the crop size in pixels; a 4000x3000 image with a 0.5 by 0.5 crop gives oldW
      // 2000 and oldH 1500.
      CropRect cropRect = transformSettings.getRelativeCropRect(imageRect.getBounds());
      double oldW = imageRect.width() * cropRect.getWidth();
      double oldH = imageRect.height() * cropRect.getHeight();


      // When the crop is flipped the rotation is negated, because mirroring reverses the direction
      // that the angle turns.
      cropIsHorizontalFlipped = transformSettings.isHorizontalFlipped();
      cropRotationValue = transformSettings.getRotation();
      if (cropIsHorizontalFlipped) {
        cropRotationValue = -cropRotationValue;
      }
      // The scale is based on the shorter crop side, and a 90 or 270 degree orientation swaps
      // which image side it is compared with. For a 4000x3000 image with a 0.25 by 0.5 crop, oldW
      // is 1000 and oldH is 1500, so orientation 0 gives 4000/1000 = 4 and orientation 90 gives
      // 3000/1000 = 3.
      if (oldW < oldH) {
        cropScaleValue = (transformSettings.getOrientation() % 180 == 0 ?
            imageRect.width() :
            imageRect.height()
        ) / oldW;
      } else {
        // Wide or square crop: with the same image and a 0.5 by 0.5 crop, oldH is 1500, so
        // orientation 0 gives 3000/1500 = 2 and orientation 90 gives 4000/1500, about 2.67.
        cropScaleValue = (transformSettings.getOrientation() % 180 == 0 ?
            imageRect.height() :
            imageRect.width()
        ) / oldH;
      }

      // These are the unit-square targets for the crop corners in the order top-left, top-right,
      // bottom-right, bottom-left; when flipped, left and right are swapped so the crop's left
      // edge maps to x = 1.
      float[] dim;
      if (cropIsHorizontalFlipped) {
        dim = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f};
      } else {
        dim = new float[]{0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
      }

      // calculate crop matrix
      float[] inverseCropPoly = {
          (float) (cropRect.getLeft() * imageAspect),
          (float) (cropRect.getTop()),

          (float) (cropRect.getRight() * imageAspect),
          (float) (cropRect.getTop()),

          (float) (cropRect.getRight() * imageAspect),
          (float) (cropRect.getBottom()),

          (float) (cropRect.getLeft() * imageAspect),
          (float) (cropRect.getBottom()),
      };
      // The matrix field is reused across calls, so it is reset and then rotated back by the crop
      // rotation about the crop center in aspect-scaled space, which turns the stored axis-aligned
      // crop rect into its rotated corners.
      imageToCropCordMatrix.reset();
      imageToCropCordMatrix.setRotate(
          -transformSettings.getRotation(),
          (float) (cropRect.getCenterX() * imageAspect), (float) cropRect.getCenterY()
      );
      // The corners are mapped in place, so inverseCropPoly now holds the rotated corners in
      // aspect-scaled units.
      imageToCropCordMatrix.mapPoints(inverseCropPoly);

      // Only the x values are divided by the aspect, which returns the corners to normalized image
      // units where x and y both run from 0 to 1.
      inverseCropPoly[0] /= imageAspect;
      inverseCropPoly[2] /= imageAspect;
      inverseCropPoly[4] /= imageAspect;
      inverseCropPoly[6] /= imageAspect;

      imageToCropCordMatrix.reset();
      // With four point pairs this sets the matrix so each rotated crop corner lands on its dim
      // corner, so a point at the crop center maps to (0.5, 0.5), and x is mirrored when flipped.
      imageToCropCordMatrix.setPolyToPoly(inverseCropPoly, 0, dim, 0, 4);
    }

    {
      ImageSource localImageSource = loadState.j();
      // When no image source is available the image type is written as "video" rather than a mime
      // type.
      if (localImageSource != null) {
        return localImageSource.getImageFormat().getMimeType();
      } else {
        return "video";
      }
    }
  }

  /**
   * Converts a layer rotation in degrees to a crop-relative angle in radians. It negates the
   * rotation under a flipped crop and adds the crop rotation, and the +360 and %360 keep the
   * result in [0, 360) for sums down to -360. For example, 30 plus a crop rotation of 350 gives
   * (30 + 350 + 360) % 360 = 20 degrees, about 0.349 radians.
   */
  private double toCropRadians(float rotation) {
    rotation = cropIsHorizontalFlipped ? -rotation : rotation;
    rotation = (rotation + cropRotationValue + 360) % 360.f;
    return Math.toRadians(rotation);
  }

  private PESDKFileOperation writeAdjustments() {
    // A NoClassDefFoundError from the adjustment classes ends in null, so createFile leaves the
    // operation out.
    try {
      ColorAdjustmentSettings colorAdjustmentSettings = settingsList.getSettings(
          ColorAdjustmentSettings.class);
      // Gamma is stored around 1, so subtracting 1 centers it on 0; negative results are doubled.
      // A gamma of 0.75 becomes -0.5, while 1.5 stays at 0.5.
      float gamma = colorAdjustmentSettings.getGamma() - 1;
      gamma = gamma > 0 ? gamma : gamma / 0.5f;
      float clarity = colorAdjustmentSettings.getClarity();
      // Shadows are halved, so a stored 0.8 is written as 0.4.
      float shadows = colorAdjustmentSettings.getShadow() / 2;
      float contrast = colorAdjustmentSettings.getContrast();
      // Only positive contrast is halved, so 0.6 is written as 0.3 while -0.6 is written
      // unchanged.
      contrast = contrast > 0 ? contrast / 2 : contrast;
      float exposure = colorAdjustmentSettings.getExposure();
      float highlights = colorAdjustmentSettings.getHighlight();
      float saturation = colorAdjustmentSettings.getSaturation();
      float brightness = colorAdjustmentSettings.getBrightness();
      float blacks = colorAdjustmentSettings.getBlacks();
      float temperature = colorAdjustmentSettings.getTemperature();
      float sharpness = colorAdjustmentSettings.getSharpness();
      float whites = colorAdjustmentSettings.getWhites();
      // All values are read, but the operation is only written when the feature is enabled. Otherwise null is
      // returned and the operation is left out.
      return colorAdjustmentSettings.isFeatureEnabled() ? new PESDKFileAdjustmentsOperation()
          .setOptions(
              new PESDKFileAdjustmentsOptions()
                  .setGamma(gamma)
                  .setWhites(whites)
                  .setBlacks(blacks)
                  .setClarity(clarity)
                  .setShadows(shadows)
                  .setContrast(contrast)
                  .setExposure(exposure)
                  .setHighlights(highlights)
                  .setSaturation(saturation)
                  .setBrightness(brightness)
                  .setTemperature(temperature)
                  .setSharpness(sharpness)
          )
          .createOperation() : null;
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileAssetLibrary writeAssetLibrary() {
    // Null when no temporary sticker was recorded; otherwise the map's values are copied into a
    // new list, whose order follows HashMap iteration rather than insertion.
    return pesdkStickerAssets.size() < 1 ? null :
        new PESDKFileAssetLibrary()
            .setAssets(new PESDKFileAssets()
                .setStickerAssets(new ArrayList<>(pesdkStickerAssets.values()))
            );
  }

  @Nullable
  private PESDKFileSprite writeBrushSprite(BrushSettings newBrushSettings) {
    // Returns null when there is no painting or the painting has no chunks, so the brush layer
    // adds no usable sprite.
    try {
      Painting newPainting = newBrushSettings.getPainting();
      if (newPainting == null) {
        return null;
      }
      Painting.PaintingChunkList chunkList = newPainting.getChunks();
      // lock() is paired with unlock() at both exits below, the early return for an empty list and
      // the end of the loop, so the chunk list is released on each normal path.
      chunkList.lock();
      if (chunkList.size() == 0) {
        chunkList.unlock();
        return null;
      }
      List<PESDKFilePath> paths = new ArrayList<>();
      PESDKFilePath tmpPath;
      for (int currentChunk = 0; currentChunk < chunkList.size(); currentChunk++) {
        PaintingChunk chunk = chunkList.get(currentChunk);
        // Transformation matrix
        PathPoints pathP = new PathPoints(chunk.path.getPoints());
        // Path points are mapped with the shared crop matrix, so brush strokes are written in crop
        // coordinates and depend on loadImageInfo having run first.
        pathP.transform(imageToCropCordMatrix);
        float[] pointsArr = pathP.toFloatArray();
        List<PESDKFileVector> points = new ArrayList<>(pointsArr.length);
        // The flat array is read two floats at a time, with i advancing by 2 per vector; 6 floats
        // give 3 vectors, and a trailing odd value would be skipped by the length / 2 bound.
        for (int currentVector = 0, i = 0; currentVector < pointsArr.length / 2; currentVector++) {
          PESDKFileVector vector = new PESDKFileVector();
          points.add(vector.setX(pointsArr[i++]).setY(pointsArr[i++]));
        }
        // Each chunk becomes one path. The brush size is doubled and scaled by cropScaleValue, so
        // a chunk size of 0.01 with a scale of 2 is written as 0.04.
        tmpPath = new PESDKFilePath()
                .setPoints(points)
                .setBrush(
                    new PESDKFileBrushFace()
                        .setColor(
                            new PESDKFileSuperColor()
                                .setRgba(new PESDKFileColor().setColor(chunk.brush.color))
                        )
                        .setHardness(chunk.brush.hardness)
                        .setSize(chunk.brush.size * 2d * cropScaleValue)
                )
        ;
        paths.add(tmpPath);
      }

      chunkList.unlock();

      return new PESDKFileBrushSprite()
          .setOptions(new PESDKFileBrushOptions().setPaths(paths))
          .createSprite();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileOperation writeFilter() {
    try {
      FilterSettings filterSettings = settingsList.getSettings(FilterSettings.class);

      // The "imgly_filter_none" id marks the absence of a filter, so that case returns null and no
      // filter operation is written.
      if (!"imgly_filter_none".equals(filterSettings.readFilterValue().getId())) {
        return new PESDKFileFilterOperation()
            .setOptions(
                new PESDKFileFilterOptions()
                    .setIdentifier(filterSettings.readFilterValue().getId())
                    .setIntensity(filterSettings.getFilterIntensity())
            )
            .createOperation();
      }
      return null;
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileOperation writeFocus() {
    try {
      // Focus settings are fetched before the feature check, so a missing focus class is caught
      // below even when the feature is off.
      FocusSettings focusSettings = settingsList.getSettings(FocusSettings.class);
      if (!settingsList.hasFeature(Feature.FOCUS)) {
        return null;
      }

      PESDKFileFocusOperation operation = null;

      // The gaussian mode only builds the operation and falls through to createOperation below,
      // while radial, mirrored and linear return directly; any other mode leaves operation null
      // and returns null.
      switch (focusSettings.getFocusMode()) {
        case GAUSSIAN: {
          operation = new PESDKFileFocusOperation()
              .setOptions(writeGaussianFocus(focusSettings));
          break;
        }
        case RADIAL: {
          return new PESDKFileFocusOperation()
              .setOptions(writeRadialFocus(focusSettings))
              .createOperation();
        }
        case MIRRORED: {
          return new PESDKFileFocusOperation()
              .setOptions(writeMirroredFocus(focusSettings))
              .createOperation();
        }
        case LINEAR: {
          return new PESDKFileFocusOperation()
              .setOptions(writeLinearFocus(focusSettings))
              .createOperation();
        }
        default:
          break;
      }
      if (operation != null) {
        return operation.createOperation();
      }
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  @Nullable
  private PESDKFileSprite writeFrameSprite(FrameSettings frameSettings) {
    // Frame size and opacity are written as stored, without the cropScaleValue factor used for
    // stickers and text.
    try {
      // The frame is skipped when the feature is off or when no frame is set.
      return !settingsList.hasFeature(Feature.FRAME) || frameSettings.getFrameConfig().isNone() ?
          null :
          new PESDKFileFrameSprite()
              .setOptions(
                  new PESDKFileFrameSpriteOptions()
                      .setIdentifier(frameSettings.getFrameConfig().getId())
                      .setSize(frameSettings.getFrameScale())
                      .setAlpha(frameSettings.getFrameOpacity())
              )
              .createSprite();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;

  }

  private PESDKFileFocusOptions writeGaussianFocus(FocusSettings focusSettings) {
    try {
      // The blur radius is the intensity divided by 20 and scaled to the crop, so an intensity of
      // 0.5 with a scale of 2 gives 0.05.
      return new PESDKFileGaussianFocus()
          .setOptions(
              new PESDKFileGaussianFocusOptions()
                  .setBlurRadius((focusSettings.getIntensity() / 20f) * cropScaleValue)
          )
          .createFocusOptions();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  /**
   * Walks the layer list in order and turns each known layer type into a sprite, so sprite order
   * in the file follows layer order. It returns a sprite operation even when no layer produced a
   * sprite, and returns null only on NoClassDefFoundError at the outer level.
   */
  private PESDKFileOperation writeLayer() {
    try {
      PESDKFileSpriteOptions spriteOption = new PESDKFileSpriteOptions();
      PESDKFileSprite localSprite;

      LayerListSettings layerListSettings = settingsList.getSettings(LayerListSettings.class);
      // lockRead() and unlockRead() wrap the loop over the layer list, so unlockRead() has to run
      // after the iteration ends.
      layerListSettings.lockRead();
      for (LayerListSettings.LayerSettings layerSettings : layerListSettings.getLayers()) {
        try {
          // Static layer references are replaced by the settings they resolve to, so the type
          // checks below see the real layer class.
          if (layerSettings instanceof LayerListSettings.StaticLayerReferance) {
            layerSettings = ((LayerListSettings.StaticLayerReferance) layerSettings).resolve(settingsList);
          }
        } catch (NoClassDefFoundError ignore) {
        }
        // Each type check has its own catch, so a missing class for one layer type skips only that
        // type, and the next check is still tried.
        try {
          if (layerSettings instanceof TextLayerSettings) {
            localSprite = writeTextSprite((TextLayerSettings) layerSettings);
            spriteOption.addSprite(localSprite);
            // continue skips the remaining type checks once a layer has matched.
            continue;
          }
        } catch (NoClassDefFoundError ignore) {
        }
        try {
          if (layerSettings instanceof TextDesignLayerSettings) {
            localSprite = writeTextDesignSprite((TextDesignLayerSettings) layerSettings);
            spriteOption.addSprite(localSprite);
            continue;
          }
        } catch (NoClassDefFoundError ignore) {
        }
        try {
          if (layerSettings instanceof ImageStickerLayerSettings) {
            localSprite = writeStickerSprite((ImageStickerLayerSettings) layerSettings);
            spriteOption.addSprite(localSprite);
            continue;
          }
        } catch (NoClassDefFoundError ignore) {
        }
        try {
          if (layerSettings instanceof FrameSettings) {
            localSprite = writeFrameSprite((FrameSettings) layerSettings);
            spriteOption.addSprite(localSprite);
            continue;
          }
        } catch (NoClassDefFoundError ignore) {
        }
        try {
          if (layerSettings instanceof OverlaySettings) {
            localSprite = writeOverlaySprite((OverlaySettings) layerSettings);
            spriteOption.addSprite(localSprite);
            continue;
          }
        } catch (NoClassDefFoundError ignore) {
        }
        try {
          if (layerSettings instanceof BrushSettings) {
            localSprite = writeBrushSprite((BrushSettings) layerSettings);
            spriteOption.addSprite(localSprite);
          }
        } catch (NoClassDefFoundError ignore) {
        }
      }
      // Released only after the loop ends, which pairs with lockRead() above.
      layerListSettings.unlockRead();

      return new PESDKFileSpriteOperation()
          .setOptions(spriteOption)
          .createOperation();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileFocusOptions writeLinearFocus(FocusSettings focusSettings) {
    try {
      // This is a line from the focus center going up by the inner radius. X values are scaled by the aspect so
      // that the rotation around the center keeps the angles intact.
      float[] dim = new float[]{
          (float) (focusSettings.getFocusX() * imageAspect),
          (float) focusSettings.getFocusY(),

          (float) (focusSettings.getFocusX() * imageAspect),
          (float) focusSettings.getFocusY() - (float) focusSettings.getClampedInnerRadius()
      };

      Matrix transformMatrix = new Matrix();
      // The line is rotated about the focus center, the first point, by the focus angle, so the
      // start stays fixed and the end swings around it.
      transformMatrix.setRotate(
          focusSettings.getFocusAngle(),
          dim[X], dim[Y]
      );

      transformMatrix.mapPoints(dim);

      // Dividing the x values restores normalized units. With focus (0.5, 0.5), inner radius 0.1,
      // aspect 1.5 and angle 0, the points (0.75, 0.5) and (0.75, 0.4) become (0.5, 0.5) and (0.5,
      // 0.4).
      dim[X] /= imageAspect;
      dim[2] /= imageAspect;

      // Both points are mapped into crop coordinates; the blur radius written below is the
      // intensity divided by 20.
      imageToCropCordMatrix.mapPoints(dim);
      return new PESDKFileLinearFocus()
          .setOptions(
              new PESDKFileLinearFocusOptions()
                  .setStart(new PESDKFileVector().setX(dim[X]).setY(dim[1]))
                  .setEnd(new PESDKFileVector().setX(dim[2]).setY(dim[3]))
                  .setBlurRadius(focusSettings.getIntensity() / 20d)
          )
          .createFocusOptions();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileFocusOptions writeMirroredFocus(FocusSettings focusSettings) {
    try {
      float[] dim = new float[]{
          (float) (focusSettings.getFocusX() * imageAspect),
          (float) focusSettings.getFocusY(),

          (float) (focusSettings.getFocusX() * imageAspect),
          (float) focusSettings.getFocusY()
      };
      // The two points sit the inner radius to the left and to the right of the center, in aspect-scaled x,
      // before they are rotated.
      dim[X] -= (float) focusSettings.getClampedInnerRadius();
      dim[2] += (float) focusSettings.getClampedInnerRadius();

      Matrix transformMatrix = new Matrix();
      // Both points are rotated about the focus center, so the segment between them keeps its
      // length of twice the inner radius.
      transformMatrix.setRotate(
          focusSettings.getFocusAngle(),
          (float) (focusSettings.getFocusX() * imageAspect), (float) focusSettings.getFocusY()
      );

      transformMatrix.mapPoints(dim);

      dim[X] /= imageAspect;
      // Only the x values are divided by the aspect, which returns both points to normalized image
      // units before the crop mapping.
      dim[2] /= imageAspect;

      imageToCropCordMatrix.mapPoints(dim);

      // Size is the inner radius and gradient size is outer minus inner, both scaled to the crop;
      // inner 0.1, outer 0.3 and a scale of 2 give a size of 0.2 and a gradient size of 0.4.
      return new PESDKFileMirroredFocus()
          .setOptions(
              new PESDKFileMirroredFocusOptions()
                  .setStart(new PESDKFileVector().setX(dim[X]).setY(dim[1]))
                  .setEnd(new PESDKFileVector().setX(dim[2]).setY(dim[3]))
                  .setSize(cropScaleValue * (float) focusSettings.getClampedInnerRadius())
                  .setBlurRadius(focusSettings.getIntensity() / 20f)
                  .setGradientSize(
                      cropScaleValue * (focusSettings.getClampedOuterRadius() - (float) focusSettings.getClampedInnerRadius()))
          )
          .createFocusOptions();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  @Nullable
  private PESDKFileSprite writeOverlaySprite(OverlaySettings overlaySettings) {
    try {
      // Returns null when the overlay feature is off or the asset equals OverlayAsset.NONE; the
      // blend mode is converted from the settings' id through fromValue.
      return !settingsList.hasFeature(Feature.OVERLAY) ||
          overlaySettings.getOverlayAsset().equals(OverlayAsset.NONE) ?
          null :
          new PESDKFileOverlaySprite()
              .setOptions(
                  new PESDKFileOverlaySpriteOptions()
                      .setIdentifier(overlaySettings.getOverlayAsset().getId())
                      .setBlendMode(
                          PESDKFileOverlaySpriteOptions.BlendMode
                              .fromValue(overlaySettings.getBlendMode().getId())
                      )
                      .setIntensity(overlaySettings.J())
              )
              .createSprite();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileFocusOptions writeRadialFocus(FocusSettings focusSettings) {
    try {
      float[] dim = new float[]{
          (float) (focusSettings.getFocusX() * imageAspect),
          (float) focusSettings.getFocusY(),
          (float) (focusSettings.getFocusX() * imageAspect),
          (float) focusSettings.getFocusY()
      };

      // The end point sits the inner radius to the right of the center, so the distance from start to end is
      // the inner radius before the rotation.
      dim[2] += (float) focusSettings.getClampedInnerRadius();

      Matrix transformMatrix = new Matrix();
      // The rotation pivots on the start point, which is the focus center, so the end point stays
      // at inner-radius distance and only its direction changes.
      transformMatrix.setRotate(
          focusSettings.getFocusAngle(),
          dim[X], dim[Y]
      );

      transformMatrix.mapPoints(dim);

      dim[X] /= imageAspect;
      dim[2] /= imageAspect;

      // Both points are mapped into crop coordinates; the gradient radius below is outer radius
      // minus inner radius.
      imageToCropCordMatrix.mapPoints(dim);


      return new PESDKFileRadialFocus()
          .setOptions(
              new PESDKFileRadialFocusOptions()
                  .setStart(new PESDKFileVector().setX(dim[X]).setY(dim[1]))
                  .setEnd(new PESDKFileVector().setX(dim[2]).setY(dim[3]))
                  .setBlurRadius((focusSettings.getIntensity() / 20f) * cropScaleValue)
                  .setGradientRadius(
                      focusSettings.getClampedOuterRadius() - focusSettings.getClampedInnerRadius())
          )
          .createFocusOptions();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  @Nullable
  private PESDKFileSprite writeStickerSprite(ImageStickerLayerSettings stickerLayerSettings) {
    try {
      ImageStickerAsset currentStickerAsset = stickerLayerSettings.getStickerConfig();
      // Each sticker's image data is embedded as base64 only once per identifier, and only for a
      // temporary sticker. Later stickers that share the identifier reuse that entry.
      if (currentStickerAsset.isTemporary() &&
          !pesdkStickerAssets.containsKey(currentStickerAsset.getId())) {
        // The sticker's source image is stored as its mime type plus base64 data under the sticker
        // id, for writeAssetLibrary to emit.
        ImageSource imageSource = currentStickerAsset.getStickerSource();

        PESDKFileStickerAsset asset = new PESDKFileStickerAsset();
        asset.setIdentifier(currentStickerAsset.getId());
        PESDKFileAssetData data = new PESDKFileAssetData();
        data.setType(imageSource.getImageFormat().getMimeType());
        data.setData(imageSource.getAsBase64());
        asset.setRaster(data);
        pesdkStickerAssets.put(currentStickerAsset.getId(), asset);
      }

      float[] dim = new float[]{
          (float) stickerLayerSettings.getPositionX(),
          (float) stickerLayerSettings.getPositionY()
      };

      // The sticker position is mapped from image space into crop coordinates with the shared
      // matrix.
      imageToCropCordMatrix.mapPoints(dim);

      // Ink stickers take their ink color, and all others their tint color. A color of 0 means no
      // tint color is written.
      Integer color = currentStickerAsset.getOptionMode() == ImageStickerAsset.OPTION_MODE.INK_STICKER ?
          stickerLayerSettings.getInkColor() : stickerLayerSettings.getTintColor();

      // Returns null when the sticker feature is off. Otherwise size is scaled to the crop,
      // rotation goes through toCropRadians, and the flip is XORed with the crop flip. Adjustments
      // are written only when contrast, brightness or saturation is nonzero, and positive contrast
      // is halved as in writeAdjustments.
      return !settingsList.hasFeature(Feature.STICKER) ? null :
          new PESDKFileStickerSprite()
              .setOptions(
                  new PESDKFileStickerSpriteOptions()
                      .setTintColor(
                          color.intValue() == 0 ?
                              null :
                              new PESDKFileSuperColor()
                                  .setRgba(new PESDKFileColor().setColor(color.intValue()))
                      )
                      .setTintMode(stickerLayerSettings.getTintMode().getId())
                      .setDimensions(
                          new PESDKFileDimensions()
                              .setWidth(stickerLayerSettings.getStickerWidth() * cropScaleValue)
                              .setHeight(stickerLayerSettings.getStickerHeight() * cropScaleValue)
                      )
                      .setIdentifier(currentStickerAsset.getId())
                      .setRotation(toCropRadians(stickerLayerSettings.getStickerRotation()))
                      .setPosition(new PESDKFileVector().setX(dim[X]).setY(dim[Y]))
                      .setFlipHorizontally(
                          stickerLayerSettings.isHorizontallyFlipped() ^ cropIsHorizontalFlipped)
                      .setFlipVertically(false)
                      .setAlpha(stickerLayerSettings.getOpacity())
                      .setAdjustments(
                          stickerLayerSettings.getContrast() != 0f ||
                              stickerLayerSettings.getBrightness() != 0f ||
                              stickerLayerSettings.getSaturation() != 0 ?
                              new PESDKFileAdjustments()
                                  .setBrightness(stickerLayerSettings.getBrightness())
                                  .setContrast(
                                      stickerLayerSettings.getContrast() > 0 ?
                                          stickerLayerSettings.getContrast() / 2 :
                                          stickerLayerSettings.getContrast()
                                  )
                                  .setSaturation(stickerLayerSettings.getSaturation())
                              : null
                      )
              )
              .createSprite();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  @Nullable
  private PESDKFileSprite writeTextDesignSprite(TextDesignLayerSettings newTextSettings) {
    try {
      // The text design's id becomes the sprite identifier.
      ToolOption textDesign = newTextSettings.getTextDesign();
      float[] dim = new float[]{
          (float) newTextSettings.getPositionX(),
          (float) newTextSettings.getPositionY()
      };

      // Position is mapped into crop coordinates like the other layers.
      imageToCropCordMatrix.mapPoints(dim);

      // Returns null when the text design feature is off; width is scaled by cropScaleValue, and
      // rotation and flip are converted to crop space as for stickers.
      return !settingsList.hasFeature(Feature.TEXT_DESIGN) ? null
          : new PESDKFileTextDesignSprite()
          .setOptions(
              new PESDKFileTextDesignSpriteOptions()
                  .setText(newTextSettings.getText())
                  .setSeed(newTextSettings.getSeed())
                  .setColor(
                      new PESDKFileSuperColor()
                          .setRgba(
                              new PESDKFileColor().setColor(newTextSettings.getColor())
                          )
                  )
                  .setPadding(newTextSettings.getPadding())
                  .setPosition(new PESDKFileVector().setX(dim[X]).setY(dim[Y]))
                  .setRotation(toCropRadians(newTextSettings.getRotation()))
                  .setInverted(newTextSettings.isInverted())
                  .setWidth(newTextSettings.getWidth() * cropScaleValue)
                  .setIdentifier(textDesign.getId())
                  .setFlipHorizontally(
                      newTextSettings.isHorizontallyFlipped() ^ cropIsHorizontalFlipped)
          )
          .createSprite();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  @Nullable
  private PESDKFileSprite writeTextSprite(TextLayerSettings newTextSettings) {
    try {
      // The text config supplies alignment, colors, text and font, and the layer settings supply
      // position, rotation and sizes.
      TextConfig textConfig = newTextSettings.getTextConfig();
      float[] dim = new float[]{
          (float) newTextSettings.getPositionX(),
          (float) newTextSettings.getPositionY()
      };

      // Position is mapped into crop coordinates before it is written.
      imageToCropCordMatrix.mapPoints(dim);

      // Returns null when the text feature is off; font size and max box width are scaled by
      // cropScaleValue, and alignment is converted through fromValue.
      return !settingsList.hasFeature(Feature.TEXT) ? null
          : new PESDKFileTextSprite()
          .setOptions(
              new PESDKFileTextSpriteOptions()
                  .setAlignment(
                      PESDKFileTextSpriteOptions.Alignment.fromValue(textConfig.getAlignment())
                  )
                  .setBackgroundColor(
                      new PESDKFileSuperColor()
                          .setRgba(
                              new PESDKFileColor().setColor(textConfig.getBackgroundColor())
                          )
                  )
                  .setColor(
                      new PESDKFileSuperColor()
                          .setRgba(new PESDKFileColor().setColor(textConfig.getColor()))
                  )
                  .setText(textConfig.getText())
                  .setFontIdentifier(textConfig.getFont().getId())
                  .setRotation(toCropRadians(newTextSettings.getRotation()))
                  .setFontSize(newTextSettings.getTextSize() * cropScaleValue)
                  .setMaxWidth(newTextSettings.getBoxWidth() * cropScaleValue)
                  .setPosition(new PESDKFileVector().setX(dim[X]).setY(dim[Y]))
                  .setFlipHorizontally(
                      newTextSettings.isHorizontallyFlipped() ^ cropIsHorizontalFlipped)
          )
          .createSprite();
    } catch (NoClassDefFoundError ignore) {
    }
    return null;
  }

  private PESDKFileOperation writerOrientation() {
    TransformSettings transformSettings = settingsList.getSettings(TransformSettings.class);
    // Orientation and horizontal flip are written exactly as stored, without any crop mapping.
    return new PESDKFileOrientationOperation()
        .setOptions(
            new PESDKFileOrientationOptions()
                .setRotation(transformSettings.getOrientation())
                .setFlipHorizontally(transformSettings.isHorizontalFlipped())
        )
        .createOperation();
  }

  private PESDKFileOperation writerTransformation() {
    TransformSettings transformSettings = settingsList.getSettings(TransformSettings.class);
    // The crop rect comes from the imageRect bounds, so this must run while imageRect is still
    // valid, before createFile recycles it.
    CropRect cropRect = transformSettings.getRelativeCropRect(imageRect.getBounds());
    double aspectRatio = imageRect.getAspect();
    // For 90 or 270 degree orientation the crop keeps its center, but its half extents are swapped
    // and rescaled by the aspect. With aspect 1.5 and a crop from (0.2, 0.1) to (0.6, 0.5), the
    // center is (0.4, 0.3), halfWidth is 0.3 and halfHeight is about 0.133, giving about (0.267,
    // 0) to (0.533, 0.6).
    if (transformSettings.getOrientation() % 180 != 0) {
      double halfWidth = ((cropRect.getRight() - cropRect.getLeft()) / 2) * aspectRatio;
      double halfHeight = ((cropRect.getBottom() - cropRect.getTop()) / 2) / aspectRatio;
      double centerX = (cropRect.getRight() + cropRect.getLeft()) / 2;
      double centerY = (cropRect.getBottom() + cropRect.getTop()) / 2;
      cropRect = new CropRect(
          centerX - halfHeight, centerY - halfWidth, centerX + halfHeight, centerY + halfWidth,
          aspectRatio
      );
    }

    double rotation = transformSettings.getStraighten();
    // Negative straighten angles are moved into [0, 360), so -15 becomes 345, about 6.02 radians.
    rotation = rotation < 0 ? rotation + 360 : rotation;
    CropAspect outputSize = transformSettings.getAspect();

    // Output dimensions are written only for a custom aspect; otherwise they are null.
    return new PESDKFileTransformOperation()
        .setOptions(
            new PESDKFileTransformOptions()
                .setStart(
                    new PESDKFileVector()
                        .setX(cropRect.getLeft())
                        .setY(cropRect.getTop())
                )
                .setEnd(
                    new PESDKFileVector()
                        .setX(cropRect.getRight())
                        .setY(cropRect.getBottom())
                )
                .setDimensions(
                    outputSize.isCustom() ?
                        new PESDKFileDimensions()
                            .setWidth(outputSize.getWidth())
                            .setHeight(outputSize.getHeight())
                        : null
                )
                .setRotation(Math.toRadians(rotation))
        )
        .createOperation();
  }

  /**
   * Writes a .json representation of the current state of the provided {@link SettingsList}.
   *
   * @param outputFile Where to store the created file
   * @see #createFile
   */
  public void writeJson(File outputFile) throws IOException {
    // Each call builds a fresh file through createFile, so each write reflects the settings at
    // call time.
    new ObjectMapper().writeValue(outputFile, createFile());
  }

  /**
   * Write a .json representation to the provide {@link OutputStream}
   *
   * @param outputStream The {@link OutputStream} to write to
   */
  public void writeJson(OutputStream outputStream) throws IOException {
    new ObjectMapper().writeValue(outputStream, createFile());
  }

  /**
   * Writes a .json representation to the provide {@link Writer}
   *
   * @param writer The {@link Writer} to write to
   */
  public void writeJson(Writer writer) throws IOException {
    new ObjectMapper().writeValue(writer, createFile());
  }

  /**
   * Write a json represention of the current state step as UTF-8 encoded byte[]
   *
   * @return The current state as UTF-8 encoded byte[]
   */
  public byte[] writeJsonAsBytes() throws JsonProcessingException {
    return new ObjectMapper().writeValueAsBytes(createFile());
  }

  /**
   * Returns a json represention of the current state step
   *
   * @return The current state
   */
  public String writeJsonAsString() throws JsonProcessingException {
    return new ObjectMapper().writeValueAsString(createFile());
  }

  /**
   * A {@link List} implementation that is able to skip null
   */
  public static final class PESDKFileOperationsList
      extends ArrayList<PESDKFileOperation> {
    /**
     * The constructor is private, so only the enclosing writer can create this list.
     */
    private PESDKFileOperationsList() {
    }

    /**
     * Null operations are skipped, and the list itself is returned so calls can be chained; the
     * inherited add() still accepts null.
     */
    public PESDKFileOperationsList addNullSafe(PESDKFileOperation localOperation) {
      if (localOperation != null) {
        super.add(localOperation);
      }
      return this;
    }
  }
}
