package ly.img.android.pesdk.backend.exif;

/**
 * Values of the sub-field Flash Fired in the flash related tag.
 */
public enum Exify$Flash$FlashFired {
  /**
   * NO comes before YES, so the ordinal of each constant matches a false/true bit.
   */
  NO,
  YES,
}
