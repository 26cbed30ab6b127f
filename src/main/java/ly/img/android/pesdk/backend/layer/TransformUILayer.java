/*
 * Draws the crop overlay and turns touch gestures into crop changes. On each frame onDrawUI maps
 * the crop rect from TransformSettings to screen space and draws the image outline, an optional
 * round mask, a dim overlay, four corner marks, a thirds grid and frame lines. onMotionEvent
 * either drags the corner nearest the first finger, clamped to cropBounds by applyEdgeConstraint
 * and the SIDE enum, or moves and scales the whole crop rect. The start values of a gesture are
 * stored in fields when the tracker is dirty and read on later events. transformSettings comes
 * from onAttachedToUI and cropBounds from setImageRect, and drawing and touch handling both use
 * them.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.renratro.android.obfuscated.LineUtils;
import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.TouchTracker;
import com.renratro.android.obfuscated.TransformMatrix;
import com.renratro.android.obfuscated.UILayerBase;

import ly.img.android.pesdk.backend.model.constant.RectEdge;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Layer for drawing the crop and transform UI.
 *
 */
public class TransformUILayer extends UILayerBase {
  /**
   * Colors and sizes are public static fields shared by all instances; every size is multiplied by
   * uiDensity where it is used.
   */
  public static int IMAGE_OUTLINE_COLOR = 0x66FFFFFF;
  public static int CORNER_COLOR = 0xFFFFFFFF;
  public static float CORNER_STROKE_WIDTH = 2f;
  public static float FRAME_STROKE_WIDTH = 2f;
  public static float GRID_STROKE_WIDTH = 1f;
  public static float CORNER_WIDTH = 14f;
  public static float CORNER_HEIGHT = 14f;
  public static float EDGE_SNAP_DISTANCE = 40f;
  public static float CROP_RECT_INSET = 40f;
  public static int GUIDE_LINE_COLOR = 0x99FFFFFF;
  public static int DIM_COLOR = 0xAA000000;
  /**
   * Evaluated once when the class loads, so later changes to CORNER_HEIGHT, CORNER_WIDTH or
   * FRAME_STROKE_WIDTH do not update these gaps; with the defaults both are 14 + 2 = 16.
   */
  public static float FRAME_GAP_X = CORNER_HEIGHT + FRAME_STROKE_WIDTH;
  public static float FRAME_GAP_Y = CORNER_WIDTH + FRAME_STROKE_WIDTH;

  /**
   * Bounds that dragged corners are clamped to, compared in the space reached through the inverse
   * of the view transform; onDrawUI also outlines it under that transform.
   */
  public Rect cropBounds;
  /**
   * Snapshot of the view transformation taken at gesture start; later move events map through this
   * copy rather than the live transformation.
   */
  public TransformMatrix transformMatrix = TransformMatrix.obtain();
  /**
   * Gesture start values: for a corner drag, the corner's screen position and the view scale; for
   * a move, the crop rect's center in crop coordinates.
   */
  public float startX, startY, startScale = 1f;

  public float[] touchPoint = new float[]{0, 0};
  /**
   * Crop rect at gesture start; a move rebuilds the crop from it on every event, so diffs are
   * applied to the start state instead of piling up.
   */
  public MultiRect startRect = MultiRect.permanent();

  /**
   * Corner being dragged, or null while the whole rect is moved or when no corner was within snap
   * distance.
   */
  public RectEdge activeEdge = null;

  /**
   * Cleared by the first refreshTransform, which therefore applies without a forced zoom.
   */
  public boolean initialUpdate = true;
  public TransformSettings transformSettings;
  /**
   * Scratch copy used by applyEdgeConstraint, so the caller's rect is written only once the result
   * is finite.
   */
  public MultiRect edgeRect = MultiRect.permanent();
  /**
   * Shared by the grid, overlay, corner and frame drawing; each of those methods sets color, style
   * and width first because the previous one leaves its own.
   */
  public Paint strokePaint;
  public Paint outlinePaint;
  public Paint clearPaint;
  /**
   * Reused for every corner mark and reset at the start of each drawCorner call.
   */
  public Path cornerPath = new Path();

  /**
   * Default constructor.
   *
   * @param stateHandler The settings to get the information for drawing from
   */
  public TransformUILayer(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);

    outlinePaint = new Paint();
    outlinePaint.setAntiAlias(true);
    outlinePaint.setColor(IMAGE_OUTLINE_COLOR);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(uiDensity * 1);

    clearPaint = new Paint();
    clearPaint.setAntiAlias(true);
    // CLEAR erases the pixels it covers; drawRoundMask uses it to cut the circle out of the
    // darkened canvas.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  @Override
  public boolean providesContent() {
    return false;
  }

  /**
   * For internal use.
   */
  @Override
  @MainThread
  public void onActivated() {
    super.onActivated();
    // Fits the crop to the aspect before forcing a zoom to it, so the view opens on the adjusted
    // rect.
    transformSettings.fitCropToAspect();
    applyTransform(false, true);
    invalidateUi();
  }

  /**
   * For internal use only.
   */
  @Override
  @MainThread
  public void onDeactivated() {
    super.onDeactivated();
    applyTransform(true, true);
    invalidateUi();
  }

  @Override
  public boolean equals(Object o) {
    // Any two instances of exactly this class compare equal whatever their state; a subclass
    // instance never does.
    return o != null && TransformUILayer.class == o.getClass();
  }

  /**
   * Zooms the show state to the current crop rect, then refits the crop to the aspect; nothing
   * happens until cropBounds and the stage both have positive width and height.
   */
  public final void applyTransform(boolean forceEvent, boolean forceZoom) {
    // The crop bounds and the stage need a valid size for the calculations
    if (cropBounds == null || cropBounds.width() <= 0 || cropBounds.height() <= 0
        || stage.width() <= 0 || stage.height() <= 0) {
      return;
    }

    touchPoint[0] = 0;
    touchPoint[1] = 0;

    MultiRect cropRect = transformSettings.obtainCropRect();

    applyRectChange(cropRect, forceEvent, forceZoom);
    // The rect from obtainCropRect is recycled once used, as are the rects and matrices obtained
    // inside the methods below.
    cropRect.recycle();
    transformSettings.fitCropToAspect();
  }

  @Override
  public boolean isClickConsumed(@NonNull TouchTracker tracker) {
    return false;
  }

  /**
   * Applies the transform; the first call does it without forcing a zoom.
   */
  @MainThread
  public void refreshTransform() {
    // Only the first call passes forceZoom false; isEnabled is passed along as forceEvent.
    if (initialUpdate) {
      initialUpdate = false;
      applyTransform(isEnabled, false);
    } else {
      applyTransform(isEnabled, true);
    }
    invalidateUi();
  }

  @MainThread
  public void refreshLayer() {
    invalidateUi();
  }

  public void onShowStateChanged(@NonNull EditorShowState showState) {
    super.handleShowState(showState);
  }

  @Override
  public void onAttachedToUI(@NonNull StateHandler stateHandler) {
    super.onAttachedToUI(stateHandler);
    transformSettings = stateHandler.getSettings(TransformSettings.class);
  }

  @Override
  public void onDetachedFromUI(@NonNull StateHandler stateHandler) {
    super.onDetachedFromUI(stateHandler);
  }

  /**
   * Two horizontal and two vertical lines at thirds of the rect; for a rect with top 100 and
   * height 300, the horizontal lines sit at y 200 and 300.
   */
  public final void drawGrid(@NonNull Canvas canvas, @NonNull RectF edgeRect) {
    strokePaint.setColor(GUIDE_LINE_COLOR);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(uiDensity * GRID_STROKE_WIDTH);

    canvas.drawLines(new float[]{
        edgeRect.left,
        edgeRect.top + edgeRect.height() * 1f / 3f,
        edgeRect.right,
        edgeRect.top + edgeRect.height() * 1f / 3f,

        edgeRect.left,
        edgeRect.top + edgeRect.height() * 2f / 3f,
        edgeRect.right,
        edgeRect.top + edgeRect.height() * 2f / 3f,

        edgeRect.left + edgeRect.width() * 1f / 3f,
        edgeRect.top,
        edgeRect.left + edgeRect.width() * 1f / 3f,
        edgeRect.bottom,

        edgeRect.left + edgeRect.width() * 2f / 3f,
        edgeRect.top,
        edgeRect.left + edgeRect.width() * 2f / 3f,
        edgeRect.bottom,

    }, strokePaint);
  }

  /**
   * Darkens the canvas outside the rect with four fills: top and bottom span the full width, left
   * and right only the rect's height, so no area is filled twice and the inside stays clear.
   */
  public final void drawDimOverlay(@NonNull Canvas canvas, @NonNull RectF edgeRect) {
    strokePaint.setColor(DIM_COLOR);
    strokePaint.setStyle(Paint.Style.FILL);
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // top
    canvas.drawRect(0, 0, width, edgeRect.top, strokePaint);
    // left
    canvas.drawRect(0, edgeRect.top, edgeRect.left, edgeRect.bottom, strokePaint);
    // right
    canvas.drawRect(edgeRect.right, edgeRect.top, width, edgeRect.bottom,
        strokePaint);
    // bottom
    canvas.drawRect(0, edgeRect.bottom, width, height, strokePaint);
  }

  /**
   * Darkens the whole canvas, then erases a circle at the rect's center. The radius comes from the
   * width alone, less one frame stroke: width 300 at uiDensity 2 gives floor((300 - 4) / 2) = 148.
   */
  public final void drawRoundMask(@NonNull Canvas canvas, @NonNull RectF edgeRect) {
    float radius = (float) Math.floor((edgeRect.width() - FRAME_STROKE_WIDTH * uiDensity) / 2f);
    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(edgeRect.centerX(), edgeRect.centerY(), radius, clearPaint);
  }

  /**
   * Asks the show state to zoom to the rect while keeping its current layer scale.
   */
  public final void applyRectChange(MultiRect cropRect, boolean forceEvent, boolean forceZoom) {
    getShowState().zoomToCropRect(cropRect, getShowState().getLayerScale(), forceZoom);
  }

  @AnyThread
  public void setCropRect(MultiRect cropRect) {
    transformSettings.setCropRect(cropRect);
  }

  @Override
  public void onDrawUI(@NonNull Canvas canvas) {
    if (!isEnabled) {
      return;
    }

    if (getShowState().isReady()) {
      // The outline is drawn in cropBounds' own space under the view matrix; save and restore keep
      // that matrix away from the screen-space drawing that follows.
      canvas.save();
      canvas.concat(transformation);
      canvas.drawRect(cropBounds, outlinePaint);
      canvas.restore();
    }

    MultiRect edgeRect = createMappedRect(transformation);

    // The round mask comes first because its CLEAR circle erases whatever lies inside it; the dim
    // overlay, corners, grid and frame drawn afterwards stay visible.
    if (transformSettings.getAspect().isMaskCrop()) {
      drawRoundMask(canvas, edgeRect);
    }
    drawDimOverlay(canvas, edgeRect);

    drawCorner(canvas, edgeRect, RectEdge.TOP_LEFT);
    drawCorner(canvas, edgeRect, RectEdge.TOP_RIGHT);
    drawCorner(canvas, edgeRect, RectEdge.BOTTOM_RIGHT);
    drawCorner(canvas, edgeRect, RectEdge.BOTTOM_LEFT);

    drawGrid(canvas, edgeRect);
    drawCornerFrame(canvas, edgeRect);

    // The rect came from the pool in createMappedRect and is handed back here.
    edgeRect.recycle();
  }

  /**
   * Creates the crop rect mapped by the given matrix.
   */
  @AnyThread
  @NonNull
  public final MultiRect createMappedRect(@NonNull TransformMatrix matrix) {
    // The returned rect is obtained from the pool, so the caller must recycle it, as onDrawUI and
    // onMotionEvent do.
    TransformSettings settings = transformSettings;
    MultiRect cropRect = MultiRect.obtain();
    settings.readCropRectForTransform(cropRect, matrix);

    // Setting min and max aspect to the same ratio locks the rect to the fixed shape.
    if (transformSettings.hasFixedAspect()) {
      cropRect.setMinAspect(transformSettings.getAspectRatio());
      cropRect.setMaxAspect(transformSettings.getAspectRatio());
    }
    // Applied last: CROP_RECT_INSET times uiDensity, 80 at density 2.
    cropRect.addInset(CROP_RECT_INSET * uiDensity);
    return cropRect;
  }

  /**
   * Builds an L-shaped path at the origin whose two arms meet at the corner and point into the
   * rect, then shifts it onto the corner's position; at uiDensity 2 each arm is 28 long.
   */
  public final void drawCorner(@NonNull Canvas canvas,
                          @NonNull MultiRect cropRect,
                          @NonNull RectEdge rectEdge) {
    strokePaint.setColor(CORNER_COLOR);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(uiDensity * CORNER_STROKE_WIDTH);
    cornerPath.reset();

    switch (rectEdge) {
      case TOP_LEFT:
        cornerPath.moveTo(0, uiDensity * CORNER_HEIGHT);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(uiDensity * CORNER_WIDTH, 0);
        break;
      case TOP_RIGHT:
        cornerPath.moveTo(0, uiDensity * CORNER_HEIGHT);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(uiDensity * -CORNER_WIDTH, 0);
        break;
      case BOTTOM_RIGHT:
        cornerPath.moveTo(0, uiDensity * -CORNER_HEIGHT);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(uiDensity * -CORNER_WIDTH, 0);
        break;
      case BOTTOM_LEFT:
        cornerPath.moveTo(0, uiDensity * -CORNER_HEIGHT);
        cornerPath.lineTo(0, 0);
        cornerPath.lineTo(uiDensity * CORNER_WIDTH, 0);
        break;
      // Any RectEdge value other than the four corners throws.
      default:
        throw new RuntimeException("EDGE unknown");
    }

    float[] anchor = cropRect.getEdgePos(rectEdge);
    cornerPath.offset(anchor[0], anchor[1]);

    canvas.drawPath(cornerPath, strokePaint);
  }

  /**
   * Draws the frame lines between the corners
   */
  public final void drawCornerFrame(@NonNull Canvas canvas, @NonNull RectF edgeRect) {
    // Each side is one segment shortened at both ends by the gap so it stops short of the corner
    // marks: at uiDensity 2 the gap is 32, so the top line runs from left + 32 to right - 32.
    strokePaint.setColor(GUIDE_LINE_COLOR);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(uiDensity * FRAME_STROKE_WIDTH);

    float clipX = uiDensity * FRAME_GAP_X;
    float clipY = uiDensity * FRAME_GAP_Y;

    // Point pairs for the top, left, right and bottom sides in that order; drawLines reads them
    // four floats at a time.
    float[] anchor = new float[]{
        edgeRect.left + clipX, edgeRect.top,
        edgeRect.right - clipX, edgeRect.top,
        edgeRect.left, edgeRect.top + clipY,
        edgeRect.left, edgeRect.bottom - clipY,

        edgeRect.right, edgeRect.top + clipY,
        edgeRect.right, edgeRect.bottom - clipY,

        edgeRect.left + clipX, edgeRect.bottom,
        edgeRect.right - clipX, edgeRect.bottom,
    };

    canvas.drawLines(anchor, strokePaint);
  }

  @Override
  @MainThread
  public void onMotionEvent(@NonNull TouchTracker touchTracker) {
    // super runs even when the layer is disabled. Pointer positions and corner-drag diffs come
    // from the parent tracker, while a move reads its diff from this tracker.
    super.onMotionEvent(touchTracker);
    TouchTracker touchTrackerState = touchTracker.getParent();

    if (!isEnabled) {
      return;
    }

    // Obtained on every enabled event and recycled at the end, whichever branch runs.
    MultiRect cropRect = transformSettings.obtainCropRect();

    // On release the stored crop is applied with both flags set.
    if (touchTracker.isActionUp()) {
      MultiRect newCropRect = transformSettings.obtainCropRect();
      applyRectChange(newCropRect, true, true);
      newCropRect.recycle();
    } else if (touchTracker.isDirty()) {
      transformMatrix.set(transformation);
      MultiRect clampedCropRect = createMappedRect(transformMatrix);

      // One finger near a corner starts a corner drag and stores that corner's screen position;
      // otherwise the crop center is stored for a move. Two or more fingers always move and scale.
      if (touchTracker.getPointerCount() == 1) {
        float[] point = touchTrackerState.getPointerPoint(0);
        RectEdge edge = findNearestEdge(clampedCropRect, point);
        activeEdge = edge;
        if (edge != null) {
          float[] anchor = clampedCropRect.getEdgePos(edge);
          startX = anchor[0];
          startY = anchor[1];
          startScale = getShowState().getScale();
          transformMatrix.set(transformation);
          startRect.set(cropRect);
        } else {
          startX = cropRect.centerX();
          startY = cropRect.centerY();
          startRect.set(cropRect);
        }
      } else {
        startX = cropRect.centerX();
        startY = cropRect.centerY();
        activeEdge = null;
        startRect.set(cropRect);
      }

      clampedCropRect.recycle();
    } else {
      // the gesture continues: move an edge or the whole crop rect
      MultiRect clampedCropRect = createMappedRect(transformMatrix);

      if (activeEdge != null) {
        // this is a edge transform
        TouchTracker.TransformDiff diff = touchTrackerState.computeDiff();
        // Target is the corner's start position plus the finger's travel, in screen space.
        float[] point = new float[]{startX + diff.xDiff, startY + diff.yDiff};
        diff.recycle();

        boolean keepAspectRatio = transformSettings.hasFixedAspect();
        boolean changed = applyEdgeConstraint(transformMatrix, clampedCropRect, point,
            keepAspectRatio);
        // Writes the constrained rect back into the settings through the snapshot matrix.
        mapRect(transformMatrix, clampedCropRect);

        // With a fixed aspect the view is re-centered only when a bound clipped the corner.
        if (!transformSettings.hasFixedAspect() || changed) {
          // transform point
          float[] anchor = clampedCropRect.getEdgePos(activeEdge);
          TransformMatrix matrix = transformMatrix.obtainInverted();
          matrix.mapPoints(anchor);
          matrix.recycle();

          matrix =
              transformSettings.obtainTransformation();
          matrix.mapPoints(anchor);
          matrix.recycle();

          getShowState().setScaleAndCenter(startScale, anchor, point);
        }
      } else {
        // this is a move
        TouchTracker.TransformDiff diff = touchTracker.computeDiff();
        // Rebuilt from startRect on each event; dividing by diff.scale means spreading the fingers
        // to scale 2 halves the crop, for example from 400 wide to 200. The center moves against
        // the drag.
        cropRect.set(startRect);
        cropRect.scale(1.0f / diff.scale);
        cropRect.setCenter(startX - diff.xDiff, startY - diff.yDiff);
        diff.recycle();

        // Stores the new rect, then reads it back from the settings and zooms to it without
        // forcing.
        setCropRect(cropRect);
        MultiRect newCropRect = transformSettings.obtainCropRect();
        applyRectChange(newCropRect, true, false);
        newCropRect.recycle();
      }

      clampedCropRect.recycle();
    }

    cropRect.recycle();
    invalidateUi();
  }

  public RectEdge findNearestEdge(MultiRect cropRect, float[] point) {
    // The threshold shrinks to each closer corner found, so the nearest entry of RectEdge.EDGES
    // within EDGE_SNAP_DISTANCE times uiDensity (80 at density 2) wins; ties keep the earlier
    // entry, and null means none was close enough.
    float threshold = EDGE_SNAP_DISTANCE * uiDensity;
    float dist;
    RectEdge activeEdge = null;

    for (RectEdge edge : RectEdge.EDGES) {
      dist = distance(point, cropRect.getEdgePos(edge));

      if (dist < threshold) {
        threshold = dist;
        activeEdge = edge;
      }
    }
    return activeEdge;
  }

  /**
   * Moves activeEdge's corner of outsetCropRect toward point while keeping corners inside
   * cropBounds, testing in the space reached through the inverse of transform. activeEdge must be
   * non-null. The work happens on edgeRect, and the result is true only when a bound clipped a
   * corner, not for a plain move.
   */
  @MainThread
  public final boolean applyEdgeConstraint(@NonNull TransformMatrix transform,
                                      @NonNull MultiRect outsetCropRect,
                                      @NonNull @Size(2) float[] point,
                                      boolean keepAspectRatio) {
    boolean changedAR;
    boolean changed = false;
    edgeRect.set(outsetCropRect);

    if (keepAspectRatio) {
      changedAR = false;
      TransformMatrix inverse = transform.obtainInverted();
      float[] floatWrapper = new float[4];

      // With a fixed aspect, a clipped corner is placed on the line from its current position to
      // the opposite corner, keeping the diagonal's direction and with it the aspect.
      for (SIDE bound : SIDE.values()) {
        floatWrapper[0] = point[0];
        floatWrapper[1] = point[1];
        inverse.mapPoints(floatWrapper);

        // Only the touch point is tested; each side it crosses clips the corner again, starting
        // from the current edgeRect.
        if (bound.isOverLimit(floatWrapper, cropBounds)) {
          float[] anchor = edgeRect.getEdgePos(activeEdge);
          float[] opposite =
              edgeRect.getEdgePos(activeEdge.opposite());

          floatWrapper[0] = anchor[0];
          floatWrapper[1] = anchor[1];
          floatWrapper[2] = opposite[0];
          floatWrapper[3] = opposite[1];

          inverse.mapPoints(floatWrapper);
          bound.setLimit(floatWrapper, cropBounds);
          if (isFinite(floatWrapper[0]) && isFinite(floatWrapper[1])) {
            transform.mapPoints(floatWrapper);
            edgeRect.moveEdge(activeEdge, floatWrapper[0],
                floatWrapper[1]);
            changedAR = true;
          }
        }
      }

      // When no side was crossed, the corner goes straight to the touch point.
      if (!changedAR) {
        edgeRect.setEdgePos(activeEdge, point);
      }

      inverse.recycle();
    } else {
      //noinspection ConstantConditions
      edgeRect.setEdgePos(activeEdge, point);

      // Without a fixed aspect the corner goes to the point first; then both neighboring corners,
      // each paired with its own neighbor on the other axis, and the dragged corner paired with
      // its opposite, are pulled back onto any bound they cross.
      changedAR = constrainEdgePair(transform, activeEdge.horizontalNeighborEdge(),
          activeEdge.horizontalNeighborEdge().verticalNeighborEdge(),
          edgeRect);

      //noinspection ConstantConditions
      changedAR |= constrainEdgePair(transform, activeEdge.verticalNeighborEdge(),
          activeEdge.verticalNeighborEdge().horizontalNeighborEdge(),
          edgeRect);

      //noinspection ConstantConditions
      changedAR |= constrainEdgePair(transform, activeEdge,
          activeEdge.opposite(),
          edgeRect);
    }

    //noinspection ConstantConditions
    float[] anchor = edgeRect.getEdgePos(activeEdge);
    // A NaN or infinite anchor is dropped, leaving outsetCropRect unchanged and the result false.
    if (isFinite(anchor[0]) && isFinite(anchor[1])) {
      //noinspection ConstantConditions
      outsetCropRect.setEdgePos(activeEdge, anchor);
      changed = changedAR;
    }
    return changed;
  }

  @AnyThread
  public void mapRect(@NonNull TransformMatrix matrix, @NonNull MultiRect rectF) {
    TransformSettings settings = transformSettings;
    settings.setCropRectForTransform(matrix, rectF);
  }

  /**
   * Euclidean distance; (0, 0) to (3, 4) gives 5.
   */
  public final float distance(@NonNull @Size(2) float[] point,
                         @NonNull @Size(2) float[] destination) {
    return (float) Math.sqrt(
        (point[0] - destination[0]) * (point[0] - destination[0])
            + (point[1] - destination[1]) * (point[1] - destination[1]));
  }

  /**
   * value == value is false only for NaN, and the bound check rejects both infinities.
   */
  public static boolean isFinite(float value) {
    return value == value && Math.abs(value) <= Float.MAX_VALUE;
  }

  /**
   * Checks the line through corners e1 and e2, in inverse-mapped space, against each bound in SIDE
   * order. When e1 lies past a bound it is moved onto that bound along the line and mapped back;
   * e2 never moves. The corners are read again on each pass, so later sides test the position
   * already clipped.
   */
  public boolean constrainEdgePair(@NonNull TransformMatrix transform,
                                    @NonNull RectEdge e1,
                                    @NonNull RectEdge e2,
                                    @NonNull MultiRect outsetCropRect) {
    boolean changed = false;

    TransformMatrix inverse = transform.obtainInverted();
    float[] floatWrapper = new float[4];

    for (SIDE bound : SIDE.values()) {
      float[] anchor1 = outsetCropRect.getEdgePos(e1);
      float[] anchor2 = outsetCropRect.getEdgePos(e2);

      floatWrapper[0] = anchor1[0];
      floatWrapper[1] = anchor1[1];
      floatWrapper[2] = anchor2[0];
      floatWrapper[3] = anchor2[1];

      inverse.mapPoints(floatWrapper);

      if (bound.isOverLimit(floatWrapper, cropBounds)) {
        bound.setLimit(floatWrapper, cropBounds);
        if (isFinite(floatWrapper[0]) && isFinite(floatWrapper[1])) {
          transform.mapPoints(floatWrapper);
          outsetCropRect.moveEdge(e1, floatWrapper[0], floatWrapper[1]);
          changed = true;
        }
      }
    }

    inverse.recycle();
    return changed;
  }

  @Override
  public void setImageRect(@NonNull Rect cropBounds) {
    // Keeps the caller's Rect object itself, so later changes to it affect clamping and drawing.
    this.cropBounds = cropBounds;
  }

  /**
   * Each side tests and clips only the first point of a four-float array, with the second point
   * defining the line. Example for TOP with top 0: a point at y -10 is over the limit and gets y 0
   * with the x that LineUtils computes at that y.
   */
  public enum SIDE {
    TOP {
      @Override
      public boolean isOverLimit(@NonNull float[] values, @NonNull Rect bounds) {
        return values[1] < bounds.top;
      }

      @Override
      public void setLimit(@NonNull float[] values, @NonNull Rect bounds) {
        // The x is computed from the unchanged array before y is overwritten; swapping these two
        // lines would skew the line.
        values[0] = LineUtils.computeXAtY(values, bounds.top);
        values[1] = bounds.top;
      }
    },
    BOTTOM {
      @Override
      public boolean isOverLimit(@NonNull float[] values, @NonNull Rect bounds) {
        return values[1] > bounds.bottom;
      }

      @Override
      public void setLimit(@NonNull float[] values, @NonNull Rect bounds) {
        values[0] = LineUtils.computeXAtY(values, bounds.bottom);
        values[1] = bounds.bottom;
      }
    },
    LEFT {
      @Override
      public boolean isOverLimit(@NonNull float[] values, @NonNull Rect bounds) {
        return values[0] < bounds.left;
      }

      @Override
      public void setLimit(@NonNull float[] values, @NonNull Rect bounds) {
        // Here y is computed before x is overwritten, for the same reason as in TOP.
        values[1] = LineUtils.computeYAtX(values, bounds.left);
        values[0] = bounds.left;
      }
    },
    RIGHT {
      @Override
      public boolean isOverLimit(@NonNull float[] values, @NonNull Rect bounds) {
        return values[0] > bounds.right;
      }

      @Override
      public void setLimit(@NonNull float[] values, @NonNull Rect bounds) {
        values[1] = LineUtils.computeYAtX(values, bounds.right);
        values[0] = bounds.right;
      }
    };

    public abstract boolean isOverLimit(@NonNull float[] values, @NonNull Rect bounds);

    public abstract void setLimit(@NonNull float[] values, @NonNull Rect bounds);
  }
}
