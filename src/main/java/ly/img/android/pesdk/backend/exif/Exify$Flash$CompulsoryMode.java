package ly.img.android.pesdk.backend.exif;

/**
* Values of the sub-field Compulsory Flash Firing in the flash related tag.
*/
public enum Exify$Flash$CompulsoryMode {
  /**
   * UNKNOWN comes first, so it is the value at ordinal zero.
   */
  UNKNOWN,
  FIRING,
  SUPPRESSION,
  AUTO,
}
