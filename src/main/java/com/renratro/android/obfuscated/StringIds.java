/*
 * Groups int constants named after string resources. All but one are literals, and they appear in
 * name order with values rising in that order and no two equal.
 */
package com.renratro.android.obfuscated;

/**
 * Every field is public static final. Each literal initialiser is a compile-time constant, so the
 * Java compiler copies its value into any class that reads it. A caller compiled against an old
 * value keeps that value until it is recompiled.
 */
public final class StringIds {
    public static final int PACKAGE__ly_img_android = 2131886081;
    public static final int PACKAGE__ly_img_android_pesdk_backend_overlay = 2131886097;
    public static final int PACKAGE__ly_img_android_pesdk_ui = 2131886104;
    public static final int PACKAGE__ly_img_android_pesdk_ui_overlay = 2131886112;
    public static final int app_name = 2131886248;
    public static final int imgly_no_gallery_found = 2131886575;
    public static final int imgly_pesdk_license_path = 2131886576;
    public static final int imgly_pesdk_module_package = 2131886577;
    public static final int imgly_unknown_source_from_gallery = 2131886660;
    public static final int imgly_vesdk_license_path = 2131886661;
    public static final int pesdk_adjustments_title_name = 2131886849;
    public static final int pesdk_brush_title_name = 2131886857;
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
    public static final int pesdk_editor_title_name = 2131886897;
    public static final int pesdk_editor_title_somethingWentWrongAlert = 2131886898;
    public static final int pesdk_filter_title_name = 2131886978;
    public static final int pesdk_focus_title_name = 2131886984;
    public static final int pesdk_frame_title_name = 2131886994;
    public static final int pesdk_overlay_asset_golden = 2131886997;
    public static final int pesdk_overlay_asset_lightleak1 = 2131886998;
    public static final int pesdk_overlay_asset_mosaic = 2131886999;
    public static final int pesdk_overlay_asset_none = 2131887000;
    public static final int pesdk_overlay_asset_paper = 2131887001;
    public static final int pesdk_overlay_asset_rain = 2131887002;
    public static final int pesdk_overlay_asset_vintage = 2131887003;
    public static final int pesdk_overlay_button_blendModeColorBurn = 2131887004;
    public static final int pesdk_overlay_button_blendModeDarken = 2131887005;
    public static final int pesdk_overlay_button_blendModeHardLight = 2131887006;
    public static final int pesdk_overlay_button_blendModeLighten = 2131887007;
    public static final int pesdk_overlay_button_blendModeMultiply = 2131887008;
    public static final int pesdk_overlay_button_blendModeNormal = 2131887009;
    public static final int pesdk_overlay_button_blendModeOverlay = 2131887010;
    public static final int pesdk_overlay_button_blendModeScreen = 2131887011;
    public static final int pesdk_overlay_button_blendModeSoftLight = 2131887012;
    public static final int pesdk_overlay_text_intensityValue = 2131887013;
    public static final int pesdk_overlay_title_name = 2131887014;
    public static final int pesdk_sticker_title_name = 2131887029;
    public static final int pesdk_textDesign_title_name = 2131887055;
    public static final int pesdk_text_title_name = 2131887071;
    /**
     * Unlike its literal neighbours, this value is taken from
     * R.string.pesdk_transform_button_resetCrop. It therefore follows whatever that field holds in
     * the build, while the literals stay fixed.
     */
    public static final int pesdk_transform_button_resetCrop = R.string.pesdk_transform_button_resetCrop;
    public static final int pesdk_transform_title_name = 2131887078;
    public static final int status_bar_notification_info_overflow = 2131887260;
    public static final int vesdk_video_trim_title_name = 2131887335;

    /**
     * Public constructor on a final class that has only static fields; an instance carries no
     * state.
     */
    public StringIds() {
    }
}
