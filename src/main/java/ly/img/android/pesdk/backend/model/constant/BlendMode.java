/*
 * Lists the nine ways an overlay is blended and gives each its serialized id.
 */
package ly.img.android.pesdk.backend.model.constant;

import java.util.Locale;

/**
 * How an overlay is mixed into the image below it. The constants follow the order of the
 * serialized blend modes, and the ordinal is what the overlay program receives, so the order must
 * not change.
 */
public enum BlendMode {
    NORMAL,
    OVERLAY,
    SOFT_LIGHT,
    HARD_LIGHT,
    MULTIPLY,
    DARKEN,
    COLOR_BURN,
    SCREEN,
    LIGHTEN;

    /**
     * @return the serialized name: lower case, with spaces for underscores, such as "soft light"
     */
    public String getId() {
        // For COLOR_BURN, lower-casing gives "color_burn" and the replace gives "color burn".
        // Locale.ROOT keeps the result the same whatever the device language.
        return name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
