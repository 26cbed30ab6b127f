/*
 * A QuickTimeContext subclass whose second constructor takes over a reader's timing state field by
 * field.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mov.QuickTimeContext;

/**
 * metadata-extractor's state of the QuickTime track being read (time scale, duration and times),
 * which the copied media handlers in this package take.
 */
public class HandlerContext extends QuickTimeContext {

    /**
     * Leaves every field at the QuickTimeContext defaults.
     */
    public HandlerContext() {
    }

    /**
     * A copy of the reader's state, taken when the reader hands its own context over.
     */
    public HandlerContext(QuickTimeContext context) {
        // Only these four fields are copied from the given context.
        this.creationTime = context.creationTime;
        this.modificationTime = context.modificationTime;
        this.timeScale = context.timeScale;
        this.duration = context.duration;
    }
}
