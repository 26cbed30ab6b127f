/*
 * Checked exception whose only state is the detail message handed to its constructor.
 */
package ly.img.android.pesdk.backend.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String detailMessage) {
      super(detailMessage);
    }
  }
