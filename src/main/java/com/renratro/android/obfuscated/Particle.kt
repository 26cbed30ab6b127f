/*
 * Builds the collision frame from a copy, so the content frame stays unchanged.
 */
package com.renratro.android.obfuscated

/**
 * One particle of a particles background: the frame its image is drawn in, and the frame that
 * other particles must not overlap, a little larger so particles keep a gap.
 */
class Particle(val contentFrame: MultiRect) {
    /**
     * For example, a content width of 50 gives an inset of -5.
     */
    val collisionFrame: MultiRect = MultiRect.obtainCopy(contentFrame).also {
        it.addInset(-contentFrame.getWidth() * 0.1f)
    }
}
