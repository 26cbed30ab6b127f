/*
 * Draws a fixed bitmap into the lower right corner of the image in two places. onDrawUI puts it on
 * the preview canvas inside the image rect the editor last set. drawLayer puts it into exported
 * frames through GL and skips preview requests, so the preview never gets it twice. Both paths
 * size and place it with placeWatermark, which also decodes the bitmap on first use. The layer
 * reports content, never consumes clicks and makes itself visible when attached.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The watermark of an editor that runs without a signed licence: drawn over the lower right corner
 * of the image, always, whatever layer is selected. The preview shows it over the image in
 * onDrawUI; the layer combine operation draws it into the exported image.
 */
public class WatermarkLayer extends UILayerBase implements DirectDrawLayer {

    /**
     * The watermark width as a part of the shorter image side.
     */
    public static float WATERMARK_SIZE = 0.25f;
    /**
     * The distance of the watermark from the image edges as a part of the shorter image side.
     */
    public static float WATERMARK_MARGIN = 0.03f;

    /**
     * Bitmap filtering smooths the watermark when it is scaled into its bounds.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * A copy of the rect the editor sets, so later changes to the caller's rect don't move the
     * watermark.
     */
    private final Rect imageRect = new Rect();
    /**
     * Decoded on first use in placeWatermark and shared by the preview and export paths.
     */
    private Bitmap watermark;

    /**
     * The GL objects of the export's drawing, made on the render thread when it first draws.
     */
    public GlBitmapTexture watermarkTexture;
    /**
     * Made together with watermarkTexture, so that field's null check covers all three.
     */
    private GlLayerRect watermarkShape;
    private GlProgramShapeDraw program;

    public WatermarkLayer(@NonNull StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public boolean providesContent() {
        return true;
    }

    @Override
    public boolean isClickConsumed(@NonNull TouchTracker tracker) {
        // Touches are never consumed, so they reach the layers below.
        return false;
    }

    @Override
    public void setImageRect(@NonNull Rect rect) {
        imageRect.set(rect);
    }

    @Override
    public void onAttachedToUI(@NonNull StateHandler stateHandler) {
        setVisible(true);
        super.onAttachedToUI(stateHandler);
        handleShowState(getShowState());
    }

    @Override
    public void onDeactivated() {
        // Only clears isEnabled; the decoded bitmap and the GL objects are kept.
        isEnabled = false;
    }

    @Override
    public void onDrawUI(@NonNull Canvas canvas) {
        // Nothing is drawn until the editor sets a non-empty image rect, which also keeps the
        // shorter side above zero.
        if (imageRect.isEmpty()) {
            return;
        }
        // placeWatermark decodes the bitmap when needed, so watermark is non-null by the draw
        // below.
        RectF bounds = placeWatermark(new RectF(imageRect));

        canvas.save();
        // The layer's transformation applies only between save and restore, so later drawing on
        // the canvas is unaffected.
        canvas.concat(transformation);
        canvas.drawBitmap(watermark, null, bounds, paint);
        canvas.restore();
    }

    @Override
    public boolean drawLayer(@NonNull OperationRequest requested) {
        // The preview has the watermark from onDrawUI already.
        if (requested.isPreviewMode()) {
            return true;
        }
        // The first export draw makes the texture, shape and program together, on the render
        // thread.
        if (watermarkTexture == null) {
            watermarkTexture = new GlBitmapTexture();
            watermarkShape = new GlLayerRect();
            program = new GlProgramShapeDraw();
        }
        MultiRect region = requested.getRegion();
        RectF bounds = placeWatermark(region);
        // The bitmap goes into the texture once; later exports reuse it.
        if (watermarkTexture.getBitmap() == null) {
            watermarkTexture.setBitmap(watermark);
        }
        // Places the shape at the computed bounds within the requested region.
        watermarkShape.setShape(bounds, null, region);
        // Enabling, binding the texture, drawing and disabling run in this order on the shape and
        // program.
        watermarkShape.enable(program);
        program.setInputTexture(watermarkTexture);
        watermarkShape.draw();
        watermarkShape.disable();
        return true;
    }

    /**
     * @return where the watermark goes in the area: its lower right corner, inside the margin
     */
    @NonNull
    private RectF placeWatermark(@NonNull RectF area) {
        if (watermark == null) {
            watermark = BitmapFactory.decodeResource(AppContextHolder.getAppResource(), R.drawable.imgly_watermark);
        }
        // Worked example: a 1000 by 800 area and a 400 by 100 bitmap give side 800, width 200,
        // height 50 and margin 24. The result is left 776, top 726, right 976, bottom 776.
        float side = Math.min(area.width(), area.height());
        float width = side * WATERMARK_SIZE;
        // The height follows the bitmap's own aspect ratio.
        float height = width * watermark.getHeight() / watermark.getWidth();
        float margin = side * WATERMARK_MARGIN;
        return new RectF(
                area.right - margin - width, area.bottom - margin - height,
                area.right - margin, area.bottom - margin);
    }
}
