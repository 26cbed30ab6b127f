/*
 * A plain enum with no fields or methods. A constant is passed with a product to
 * LicenseState.hasFeature, which asks that product's licence whether it grants the constant.
 */
package ly.img.android;

/**
 * The editor features a licence can grant. Settings, tools and the file writer ask for them
 * through hasFeature(..) before they show or write anything.
 */
public enum Feature {
    TRANSFORM,
    FILTER,
    ADJUSTMENTS,
    FOCUS,
    STICKER,
    TEXT,
    TEXT_DESIGN,
    OVERLAY,
    FRAME,
    BRUSH,
    /**
     * Trimming of videos; only the video editor has it.
     */
    TRIM,
    /**
     * Allows a loaded settings file to bring its own assets (stickers, fonts, filters) into the
     * asset config.
     */
    ALLOW_CUSTOM_ASSET
}
