/*
 * Each mode carries the fixed range of its seek bar in public min and max; the brightness,
 * contrast and saturation modes all span -1 to 1, and opacity spans 0 to 1.
 */
package ly.img.android.pesdk.ui.model.constants;

/**
 * What the seek bar of the sticker options sets, with the range it offers for it.
 */
public enum StickerOptionsSeekBarMode {
    /** The seek bar is hidden. */
    NONE(-1f, 1f),
    /** The sticker's brightness, darker below 0. */
    BRIGHTNESS(-1f, 1f),
    /** The sticker's contrast, shown at half scale above 0. */
    CONTRAST(-1f, 1f),
    /** The sticker's saturation, grey at -1. */
    SATURATION(-1f, 1f),
    /** The sticker's opacity. */
    OPACITY(0f, 1f);

    public final float min;
    public final float max;

    StickerOptionsSeekBarMode(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
