package ly.img.android.pesdk.backend.exif;

/**
 * Values of the sub-field Return Strobe Light Detection in the flash related tag.
 */
public enum Exify$Flash$StrobeLightDetection {
  /**
   * There are four constants in ordinal order, from 0 to 3.
   */
  NO_DETECTION,
  RESERVED,
  LIGHT_NOT_DETECTED,
  LIGHT_DETECTED,
}
