package ly.img.android.pesdk.backend.frame;

/**
 * Defines the tile mode fo the frame.<br>
 * Stretching and repeating the part of the frame between the anchors.
 *
 */
public enum FrameTileMode {
  /**
   * Stretch a frame part by warping the bitmap between the anchor.
   */
  Stretch,
  /**
   * Repeat a part of the frame between the anchor.
   */
  Repeat,
}
