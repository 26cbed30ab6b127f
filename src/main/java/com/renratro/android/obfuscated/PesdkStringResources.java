/*
 * Holds int string resource ids as static final fields on a final class that has no methods.
 * Twelve title fields are blank finals assigned in the static initializer. Unlike the other
 * fields, they are not constant expressions, so a read of one of them loads the field at run time
 * and initializes this class on first use.
 */
package com.renratro.android.obfuscated;

/**
 * String resource ids.
 */
public final class PesdkStringResources {
    /**
     * Every value here whose name also appears in PesdkFocusResources matches it. The PACKAGE__
     * entries for photoUcore, videoUcore and ui_all appear only in this class.
     */
    public static final int PACKAGE__ly_img_android = 2131886081;
    public static final int PACKAGE__ly_img_android_pesdk_backend_photoUcore = 2131886098;
    public static final int PACKAGE__ly_img_android_pesdk_backend_videoUcore = 2131886102;
    public static final int PACKAGE__ly_img_android_pesdk_ui = 2131886104;
    public static final int PACKAGE__ly_img_android_pesdk_ui_all = 2131886106;
    public static final int app_name = 2131886248;
    public static final int imgly_no_gallery_found = 2131886575;
    public static final int imgly_pesdk_license_path = 2131886576;
    public static final int imgly_pesdk_module_package = 2131886577;
    public static final int imgly_unknown_source_from_gallery = 2131886660;
    public static final int imgly_vesdk_license_path = 2131886661;
    /**
     * Left without a value at declaration; the static block supplies it, and a blank final like
     * this cannot serve as a switch case label.
     */
    public static final int pesdk_adjustments_title_name;
    public static final int pesdk_brush_title_name;
    public static final int pesdk_common_button_flipH = 2131886863;
    public static final int pesdk_common_button_flipV = 2131886864;
    public static final int pesdk_common_button_redo = 2131886865;
    public static final int pesdk_common_button_undo = 2131886866;
    public static final int pesdk_common_title_aquamarinColor = 2131886867;
    public static final int pesdk_common_title_blackColor = 2131886868;
    public static final int pesdk_common_title_blueColor = 2131886869;
    public static final int pesdk_common_title_colorPicker = 2131886870;
    public static final int pesdk_common_title_goldColor = 2131886871;
    public static final int pesdk_common_title_grayColor = 2131886872;
    public static final int pesdk_common_title_greenColor = 2131886873;
    public static final int pesdk_common_title_lightBlueColor = 2131886874;
    public static final int pesdk_common_title_oliveColor = 2131886875;
    public static final int pesdk_common_title_orangeColor = 2131886876;
    public static final int pesdk_common_title_orchidColor = 2131886877;
    public static final int pesdk_common_title_pinkColor = 2131886878;
    public static final int pesdk_common_title_pipettableColor = 2131886879;
    public static final int pesdk_common_title_purpleColor = 2131886880;
    public static final int pesdk_common_title_redColor = 2131886881;
    public static final int pesdk_common_title_transparentColor = 2131886882;
    public static final int pesdk_common_title_whiteColor = 2131886883;
    public static final int pesdk_common_title_yellowColor = 2131886884;
    public static final int pesdk_editor_accept = 2131886885;
    public static final int pesdk_editor_button_closeEditorAlertCancelation = 2131886886;
    public static final int pesdk_editor_button_closeEditorAlertConfirmation = 2131886887;
    public static final int pesdk_editor_button_somethingWentWrongCloseEditor = 2131886888;
    public static final int pesdk_editor_cancel = 2131886889;
    public static final int pesdk_editor_save = 2131886890;
    public static final int pesdk_editor_text_closeEditorAlert = 2131886891;
    public static final int pesdk_editor_text_exportProgress = 2131886892;
    public static final int pesdk_editor_text_exportProgressUnknown = 2131886893;
    public static final int pesdk_editor_text_somethingWentWrongAlert = 2131886894;
    public static final int pesdk_editor_title_closeEditorAlert = 2131886895;
    public static final int pesdk_editor_title_mainMenu = 2131886896;
    /**
     * This is a blank final among constant variables. Unlike its neighbour
     * pesdk_editor_title_mainMenu at 2131886896, its value is not a constant expression, so
     * reading it initializes this class.
     */
    public static final int pesdk_editor_title_name;
    public static final int pesdk_editor_title_somethingWentWrongAlert = 2131886898;
    public static final int pesdk_filter_title_name;
    public static final int pesdk_focus_title_name;
    public static final int pesdk_frame_title_name;
    public static final int pesdk_overlay_title_name;
    public static final int pesdk_sticker_title_name;
    public static final int pesdk_textDesign_title_name;
    public static final int pesdk_text_title_name;
    public static final int pesdk_transform_title_name;
    public static final int status_bar_notification_info_overflow = 2131887260;
    /**
     * Values rise through the declarations from 2131886081 to this last id, 2131887335.
     */
    public static final int vesdk_video_trim_title_name;

    static {
        // Assignments follow declaration order, and each blank final must be set exactly once
        // before the initializer ends, so removing a line here is a compile error.
        pesdk_adjustments_title_name = 2131886849;
        pesdk_brush_title_name = 2131886857;
        pesdk_editor_title_name = 2131886897;
        pesdk_filter_title_name = 2131886978;
        // The focus button ids that PesdkFocusResources declares fill the gap between filter at
        // 2131886978 and focus at 2131886984.
        pesdk_focus_title_name = 2131886984;
        pesdk_frame_title_name = 2131886994;
        pesdk_overlay_title_name = 2131887014;
        pesdk_sticker_title_name = 2131887029;
        pesdk_textDesign_title_name = 2131887055;
        pesdk_text_title_name = 2131887071;
        pesdk_transform_title_name = 2131887078;
        vesdk_video_trim_title_name = 2131887335;
    }
}
