/*
 * Names the two drawable states, enabled and pressed-enabled, that a stateful image is drawn in.
 */
package ly.img.android.pesdk.backend.model.constant;

/**
 * The state a stateful image (for example a slider thumb from a selector drawable) is drawn in.
 */
public enum DrawableState {
    ENABLED_STATE_SET,
    PRESSED_ENABLED_STATE_SET
}
