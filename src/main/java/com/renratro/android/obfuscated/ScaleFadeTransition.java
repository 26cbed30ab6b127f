/*
 * Transition between two fit-center photo segments. Each frame clears the screen and draws the
 * incoming photo at a scale interpolated linearly from startScale to endScale. It then draws the
 * outgoing photo's background and content on top at an alpha interpolated the same way.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import com.hw.photomovie.opengl.GLESCanvas;
import com.hw.photomovie.segment.FitCenterScaleSegment;
import com.hw.photomovie.segment.TransitionSegment;

/**
 * A Transition that Scales from one photo to the next
 */

public class ScaleFadeTransition extends TransitionSegment<FitCenterScaleSegment, FitCenterScaleSegment> {
    public float startAlpha;
    public float endAlpha;

    public float startScale;
    public float endScale;

    public ScaleFadeTransition(int duration, float startAlpha, float endAlpha, float startScale, float endScale) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;

        this.startScale = startScale;
        this.endScale = endScale;

        setDuration(duration);
    }

    @Override
    public void drawFrame(GLESCanvas slot, float pos) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // With startScale 1, endScale 1.2 and pos 0.5, the scale is 1 + 0.2 * 0.5 = 1.1.
        float scale = startScale + (endScale - startScale) * pos;
        mNextSegment.drawContent(slot, scale);

        float alpha = startAlpha + (endAlpha - startAlpha) * pos;

        // The outgoing photo is drawn over the incoming one and fades out from startAlpha to
        // endAlpha.
        mPreSegment.drawBackground(slot);
        // save and restore keep the alpha change from carrying over into later drawing on the
        // canvas.
        slot.save();
        slot.setAlpha(alpha);
        mPreSegment.drawContent(slot, 1f);
        slot.restore();
    }

    @Override
    public void onRelease() {

    }
}
