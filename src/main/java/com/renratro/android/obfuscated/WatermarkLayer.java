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
 * of the image, always, whatever layer is selected.
 */
public class WatermarkLayer extends UILayerBase {

    /**
     * The watermark width as a part of the shorter image side.
     */
    public static float WATERMARK_SIZE = 0.25f;
    /**
     * The distance of the watermark from the image edges as a part of the shorter image side.
     */
    public static float WATERMARK_MARGIN = 0.03f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect imageRect = new Rect();
    private Bitmap watermark;

    public WatermarkLayer(@NonNull StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public boolean providesContent() {
        return true;
    }

    @Override
    public boolean isClickConsumed(@NonNull TouchTracker tracker) {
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
        isEnabled = false;
    }

    @Override
    public void onDrawUI(@NonNull Canvas canvas) {
        if (imageRect.isEmpty()) {
            return;
        }
        if (watermark == null) {
            watermark = BitmapFactory.decodeResource(AppContextHolder.getAppResource(), R.drawable.imgly_watermark);
        }
        float side = Math.min(imageRect.width(), imageRect.height());
        float width = side * WATERMARK_SIZE;
        float height = width * watermark.getHeight() / watermark.getWidth();
        float margin = side * WATERMARK_MARGIN;
        RectF bounds = new RectF(
                imageRect.right - margin - width, imageRect.bottom - margin - height,
                imageRect.right - margin, imageRect.bottom - margin);

        canvas.save();
        canvas.concat(transformation);
        canvas.drawBitmap(watermark, null, bounds, paint);
        canvas.restore();
    }
}
