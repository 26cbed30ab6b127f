/*
 * Holds one static helper that fails with an IllegalStateException naming the feature; the private
 * constructor keeps the class from being instantiated.
 */
package ly.img.android.pesdk.backend.model.constant;

import androidx.annotation.Nullable;

import ly.img.android.Feature;

/**
 * The errors the editor raises when it is used outside its licence.
 */
public final class ERROR {

    private ERROR() {
    }

    /**
     * Raised where a part of the editor is built whose feature the licence does not grant.
     *
     * @throws IllegalStateException always
     */
    public static void featureNotLicensed(@Nullable Feature feature) {
        // String concatenation names a null feature as "null".
        throw new IllegalStateException("The feature " + feature + " is not included in your licence; the "
                + "editor can not open this tool.");
    }
}
