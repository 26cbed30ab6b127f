package ly.img.android.pesdk.backend.exif;

/**
 * Values of the sub-field Flash function presence in the flash related tag.
 */
public enum Exify$Flash$FlashFunction {
  /**
   * The constants are in ordinal order, so presence comes first.
   */
  FUNCTION_PRESENT,
  FUNCTION_NOR_PRESENT,
}
