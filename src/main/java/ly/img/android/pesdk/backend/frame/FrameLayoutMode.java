package ly.img.android.pesdk.backend.frame;

/**
 * FrameLayoutMode defines the trim layout of the horizontal and vertical frame.
 */
public enum FrameLayoutMode {
  /**
   * Produce a line trimmed the canvas horizontal
   */
  HorizontalInside,
  /**
   * Produce a line trimmed the canvas vertical
   */
  VerticalInside,
}
