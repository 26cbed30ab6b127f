/*
 * Holds a fixed set of int identifiers as public static final fields, which other code reads
 * directly without creating an instance. Most get their value in the declaration, while a
 * contiguous group is left blank there and set in the static initializer below. Both kinds are
 * fixed once the class is initialized, but they behave differently at compile time.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds5 {
    public static final int PACKAGE__ly_img_android = 2131886081;
    public static final int PACKAGE__ly_img_android_pesdk_assets_sticker_shapes = 2131886089;
    public static final int PACKAGE__ly_img_android_pesdk_backend_abstractUsticker = 2131886090;
    public static final int PACKAGE__ly_img_android_pesdk_backend_sticker = 2131886099;
    public static final int app_name = 2131886248;
    public static final int imgly_no_gallery_found = 2131886575;
    public static final int imgly_pesdk_license_path = 2131886576;
    public static final int imgly_pesdk_module_package = 2131886577;
    /**
     * These fields are blank finals, so they are not compile-time constants. Callers read them
     * from this class at run time, which triggers its static initialization, and they cannot serve
     * as switch case labels. The fields with inline values differ: the compiler copies those
     * values into each caller.
     */
    public static final int imgly_sticker_category_name_shapes;
    public static final int imgly_sticker_name_shapes_arrow_02;
    public static final int imgly_sticker_name_shapes_arrow_03;
    public static final int imgly_sticker_name_shapes_badge_01;
    public static final int imgly_sticker_name_shapes_badge_04;
    public static final int imgly_sticker_name_shapes_badge_06;
    public static final int imgly_sticker_name_shapes_badge_08;
    public static final int imgly_sticker_name_shapes_badge_11;
    public static final int imgly_sticker_name_shapes_badge_12;
    public static final int imgly_sticker_name_shapes_badge_13;
    public static final int imgly_sticker_name_shapes_badge_15;
    public static final int imgly_sticker_name_shapes_badge_18;
    public static final int imgly_sticker_name_shapes_badge_19;
    public static final int imgly_sticker_name_shapes_badge_20;
    public static final int imgly_sticker_name_shapes_badge_28;
    public static final int imgly_sticker_name_shapes_badge_32;
    public static final int imgly_sticker_name_shapes_badge_35;
    public static final int imgly_sticker_name_shapes_badge_36;
    public static final int imgly_sticker_name_shapes_spray_01;
    public static final int imgly_sticker_name_shapes_spray_03;
    public static final int imgly_sticker_name_shapes_spray_04;
    public static final int imgly_unknown_source_from_gallery = 2131886660;
    public static final int imgly_vesdk_license_path = 2131886661;
    public static final int status_bar_notification_info_overflow = 2131887260;

    static {
        // Each blank final above must be assigned exactly once here or compilation fails. The
        // values run consecutively from 2131886640 for the first arrow entry up to 2131886659, so
        // each later name is one more than the one before. The category entry stands apart at
        // 2131886581.
        imgly_sticker_category_name_shapes = 2131886581;
        imgly_sticker_name_shapes_arrow_02 = 2131886640;
        imgly_sticker_name_shapes_arrow_03 = 2131886641;
        imgly_sticker_name_shapes_badge_01 = 2131886642;
        imgly_sticker_name_shapes_badge_04 = 2131886643;
        imgly_sticker_name_shapes_badge_06 = 2131886644;
        imgly_sticker_name_shapes_badge_08 = 2131886645;
        imgly_sticker_name_shapes_badge_11 = 2131886646;
        imgly_sticker_name_shapes_badge_12 = 2131886647;
        imgly_sticker_name_shapes_badge_13 = 2131886648;
        imgly_sticker_name_shapes_badge_15 = 2131886649;
        imgly_sticker_name_shapes_badge_18 = 2131886650;
        imgly_sticker_name_shapes_badge_19 = 2131886651;
        imgly_sticker_name_shapes_badge_20 = 2131886652;
        imgly_sticker_name_shapes_badge_28 = 2131886653;
        imgly_sticker_name_shapes_badge_32 = 2131886654;
        imgly_sticker_name_shapes_badge_35 = 2131886655;
        imgly_sticker_name_shapes_badge_36 = 2131886656;
        imgly_sticker_name_shapes_spray_01 = 2131886657;
        imgly_sticker_name_shapes_spray_03 = 2131886658;
        imgly_sticker_name_shapes_spray_04 = 2131886659;
    }
}
