package com.hw.photomovie.segment;

import android.graphics.RectF;

import com.hw.photomovie.opengl.GLESCanvas;
import com.renratro.android.obfuscated.BitmapSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: the base of
 * the copied photo segments in com.renratro.android.obfuscated. A segment loads its photos from its
 * sources (the copied photo data there), reports through its callback whether they loaded, and
 * draws them into its bounds. It has only the members those segments use.
 */
public abstract class BitmapTask {

    public int segmentType;

    /**
     * The rectangle the segment draws into.
     */
    public final RectF bounds = new RectF();

    /**
     * Set once the segment's photos are ready to be drawn.
     */
    public boolean visible;

    /**
     * Widest photo the segment asks its sources for.
     */
    public int maxWidth;

    public List<BitmapSource> sources = new ArrayList<>();

    public LoadCallback callback;

    public int getSegmentType() {
        return segmentType;
    }

    public void setSources(List<BitmapSource> sources) {
        this.sources = new ArrayList<>(sources);
    }

    /**
     * @return the source at index, or null when the segment has fewer sources
     */
    public BitmapSource getSource(int index) {
        return index >= 0 && index < sources.size() ? sources.get(index) : null;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /**
     * Called once the photos have loaded.
     */
    public void show() {
        visible = true;
    }

    public abstract boolean isLoaded();

    /**
     * Starts loading the photos; the callback reports the result.
     */
    public abstract void loadBitmap();

    /**
     * Frees the loaded photos.
     */
    public abstract void release();

    /**
     * Draws the segment at time, which runs from 0 at its start to 1 at its end.
     */
    public abstract void draw(GLESCanvas parent, float time);

    public interface LoadCallback {
        /**
         * @param success false when a photo could not be loaded
         */
        void onLoaded(boolean success);
    }
}
