package ly.img.android.pesdk.backend.frame;

/**
 * Defines whether this frame put in a line on x or y axis
 */
public enum FrameBuildMode {
  /**
   * Build frames as in an long line from left to right
   */
  Horizontal,
  /**
   * Build frames as in an long line from top to bottom
   */
  Vertical,
}
