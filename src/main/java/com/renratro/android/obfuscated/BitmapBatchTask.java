/*
 * Loads a batch of bitmaps, one per source, and keeps each result with its source rect and bounds
 * in taskStates. loadBitmap builds a fresh state per source, resets the counter and requests every
 * load with this task as listener. Each success or failure raises loadedCount and calls
 * checkComplete. Once all states have reported, the callback learns whether every source produced
 * a usable bitmap, and full success calls show.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import com.hw.photomovie.model.ErrorReason;
import com.hw.photomovie.opengl.BitmapHolder;
import com.hw.photomovie.segment.BitmapTask;
import com.hw.photomovie.segment.SourceState;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BitmapBatchTask extends BitmapTask implements BitmapSource.BitmapListener {
    /**
     * One state per source, rebuilt by loadBitmap; its size is the count checkComplete waits for.
     */
    public Map<BitmapSource, SourceState> taskStates = new HashMap<>();
    public int loadedCount;

    public BitmapBatchTask() {
    }

    public BitmapBatchTask(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setSources(List<BitmapSource> loaders) {
        super.setSources(loaders);
        this.loadedCount = 0;
    }

    @Override
    public boolean isLoaded() {
        // With no states, as before the first loadBitmap, this returns true.
        Collection<SourceState> values = taskStates.values();
        for (SourceState state : values) {
            if (!state.isReady()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void loadBitmap() {
        // All states and the counter are set before any load is requested, so a result delivered
        // during load finds its entry and a complete map.
        taskStates.clear();
        for (BitmapSource request : sources) {
            taskStates.put(request, new SourceState());
        }
        this.loadedCount = 0;
        for (BitmapSource request : sources) {
            request.load(4, this);
        }
    }

    @Override
    public void release() {
        Collection<SourceState> values = taskStates.values();
        for (SourceState taskState : values) {
            if (taskState.holder != null) {
                taskState.holder.release();
                taskState.holder = null;
            }
        }
    }

    @Override
    public void onComplete(BitmapSource request) {
    }

    @Override
    public void onBitmapLoaded(BitmapSource request, Bitmap bitmap) {
        this.loadedCount++;
        SourceState taskState = taskStates.get(request);
        if (taskState != null) {
            // An invalid bitmap still counts as reported but leaves holder null, so the batch ends
            // incomplete.
            if (BitmapUtils.isValid(bitmap)) {
                taskState.holder = new BitmapHolder(bitmap);
                taskState.sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                taskState.updateBounds(bounds);
            }
            checkComplete();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super runs first so bounds holds the new values before each state is updated.
        super.setBounds(left, top, right, bottom);
        Collection<SourceState> values = taskStates.values();
        for (SourceState taskState : values) {
            taskState.updateBounds(bounds);
        }
    }

    @Override
    public void onFailed(BitmapSource request, ErrorReason reason) {
        this.loadedCount++;
        checkComplete();
    }

    // Runs once every source has reported either a bitmap or an error.
    public final void checkComplete() {
        // Example: three sources, two loaded and one failed: the third report makes the count 3, a
        // null holder is found, onLoaded(false) runs and show does not.
        if (loadedCount != taskStates.size()) {
            return;
        }
        boolean complete = true;
        Collection<SourceState> values = taskStates.values();
        for (SourceState taskState : values) {
            if (taskState.holder == null) {
                complete = false;
                break;
            }
        }
        if (callback != null) {
            callback.onLoaded(complete);
        }
        if (complete) {
            show();
        }
    }
}
