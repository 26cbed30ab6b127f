package ly.img.android.pesdk.backend.exif;

/**
* Values of the sub-field Red Eye Reduction in the flash related tag.
*/
public enum Exify$Flash$RedEyeMode {
  /**
   * NONE comes before SUPPORTED, so the ordinal of each constant matches a false/true bit.
   */
  NONE,
  SUPPORTED,
}
