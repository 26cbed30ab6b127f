/*
 * A checked exception that keeps only its message, with no cause or other data.
 */
package ly.img.android;

/**
 * Thrown while a licence is checked, when it does not fit this SDK, this platform or this app.
 * The message tells the developer what to fix.
 */
public class LicenseInvalidException extends Exception {

    public LicenseInvalidException(String message) {
        super(message);
    }
}
