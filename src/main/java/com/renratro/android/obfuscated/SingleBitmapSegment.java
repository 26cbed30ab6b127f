/*
 * Draws a single bitmap as a movie segment. loadBitmap() asks source 0 for a full bitmap with
 * flags 4. On success it builds a SourceState whose source rectangle and clip cover the whole
 * bitmap, then shows the segment. setBounds() and show() pass the segment bounds to that state.
 * draw() paints it only when the segment is visible and loaded. release() frees the bitmap holder
 * and clears the state, so isLoaded() turns false until the next load.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import com.hw.photomovie.model.ErrorReason;
import com.hw.photomovie.opengl.BitmapHolder;
import com.hw.photomovie.opengl.GLESCanvas;
import com.hw.photomovie.segment.BitmapTask;
import com.hw.photomovie.segment.SourceState;
import com.hw.photomovie.util.ScaleType;

public class SingleBitmapSegment extends BitmapTask {

    /**
     * Written in the load callback and read by drawing, isLoaded() and release(), so volatile
     * makes each read see the latest reference.
     */
    public volatile SourceState sourceState;
    public ScaleType scaleType = ScaleType.CENTER_CROP;

    public SingleBitmapSegment() {
    }

    public SingleBitmapSegment(int segmentType) {
        this.segmentType = segmentType;
    }

    @Override
    public int getSegmentType() {
        // Always returns 1, whatever segmentType the constructor stored.
        return 1;
    }

    @Override
    public void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
        // Before loading there is no state to update. show() applies the bounds once the bitmap
        // arrives.
        if (sourceState != null)
            sourceState.updateBounds(bounds);
    }

    @Override
    public boolean isLoaded() {
        return sourceState != null && sourceState.isReady();
    }

    @Override
    public void show() {
        visible = true;
        if (sourceState != null)
            sourceState.updateBounds(bounds);
    }

    @Override
    public void loadBitmap() {
        BitmapSource bitmapSource = getSource(0);
        if (bitmapSource != null) {
            // Flags 4 requests onBitmapLoaded with the bitmap itself, not only a completion
            // notice.
            bitmapSource.load(4, new BitmapSource.EmptyCallback() {
                @Override
                public void onBitmapLoaded(BitmapSource task, Bitmap bitmap) {
                    if (BitmapUtils.isValid(bitmap)) {
                        BitmapHolder sourceBitmap = new BitmapHolder(bitmap);
                        sourceState = new SourceState();
                        sourceState.scaleType = scaleType;
                        sourceState.holder = sourceBitmap;
                        // The source rectangle covers the whole bitmap. For example, a 1920x1080
                        // bitmap gives (0, 0, 1920, 1080), and the clip starts out equal to it.
                        sourceState.sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        sourceState.clipBounds.set(sourceState.sourceRect);
                        show();
                    }
                    // onLoaded(true) is reported whenever this callback runs, even if the bitmap
                    // failed the validity check and no state was built.
                    if (callback != null) {
                        callback.onLoaded(true);
                    }
                }

                @Override
                public void onFailed(BitmapSource task, ErrorReason error) {
                    if (callback != null) {
                        callback.onLoaded(false);
                    }
                }
            });
        } else {
            Logger.log("SingleBitmapSegment", "available photoData is null,segment:" + this);
        }
    }

    @Override
    public void release() {
        if (sourceState != null && sourceState.holder != null) {
            sourceState.holder.release();
        }
        // Clearing the state makes isLoaded() return false and draw() skip until loadBitmap() runs
        // again.
        sourceState = null;
    }

    @Override
    public void draw(GLESCanvas parent, float time) {
        if (!visible) {
            return;
        }
        if (sourceState == null || !sourceState.isVisibleIn(parent)) {
            return;
        }
        // Draws the clipped part of the bitmap into the segment bounds on the parent canvas.
        parent.draw(sourceState.holder, sourceState.clipBounds, bounds);
    }
}
