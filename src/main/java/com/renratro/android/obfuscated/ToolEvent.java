package com.renratro.android.obfuscated;

/**
 * Something in the editor's screen that brings itself up to date when the main menu enters or
 * leaves a tool. {@link ToolMenuEventHandler} calls it once the menu events stop, a short moment
 * after the last one.
 */
public interface ToolEvent {

    /**
     * Brings the object up to date with the tool now shown; called on the main thread.
     */
    void handle();
}
