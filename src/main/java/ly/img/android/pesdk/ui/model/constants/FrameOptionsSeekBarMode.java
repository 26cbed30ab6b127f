/*
 * Each mode carries the lowest and highest value for its seek bar in its public min and max
 * fields, set once by the constructor.
 */
package ly.img.android.pesdk.ui.model.constants;

/**
 * What the seek bar of the frame options sets, with the range it offers for it.
 */
public enum FrameOptionsSeekBarMode {
    /** The seek bar is hidden. */
    NONE(0f, 1f),
    /** The frame's width, as a part of the image's shorter side. */
    WIDTH(0.01f, 0.5f),
    /** The frame's opacity. */
    OPACITY(0f, 1f);

    public final float min;
    public final float max;

    FrameOptionsSeekBarMode(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
