package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import com.hw.photomovie.segment.TransitionSegment;

/**
 * A Transition that Scales from one photo to the next
 */

public class ScaleFadeTransition extends TransitionSegment<PhotoSegment, PhotoSegment> {
    public float startAlpha;
    public float endAlpha;

    public float startScale;
    public float endScale;

    public ScaleFadeTransition(int duration, float startAlpha, float endAlpha, float startScale, float endScale) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;

        this.startScale = startScale;
        this.endScale = endScale;

        b(duration);
    }

    @Override
    public void a(RenderNode slot, float pos) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // pos runs from 0 to 1. For example, a scale going from 1 to 1.2 gives 1.1 at pos 0.5.
        float scale = startScale + (endScale - startScale) * pos;
        o.drawContent(slot, scale);

        float alpha = startAlpha + (endAlpha - startAlpha) * pos;

        // The outgoing photo is drawn over the incoming one and fades out with an opacity of 1 -
        // pos.
        n.drawBackground(slot);
        slot.save();
        slot.setAlpha(1f - pos);
        n.drawContent(slot, alpha);
        slot.restore();
    }

    @Override
    public void f() {

    }
}
