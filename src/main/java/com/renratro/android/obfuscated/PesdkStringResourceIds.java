/*
 * Holds a fixed table of int constants, one per string entry name, for code that needs these ids
 * by name. Most are assigned where they are declared. Three runs of color-title and text entries
 * are declared blank and assigned in the static initializer instead. The two kinds behave
 * differently: initialized fields are constant variables that get copied into callers at compile
 * time, while the blank ones are read from this class at run time.
 */
package com.renratro.android.obfuscated;

/**
 * The class has only static fields, so callers use it without creating an instance.
 */
public final class PesdkStringResourceIds
{
    /**
     * Declarations run in name order, and the values rise with them; for example, the two flip
     * buttons hold 2131886863 and 2131886864.
     */
    public static final int PACKAGE__ly_img_android = 2131886081;
    public static final int PACKAGE__ly_img_android_pesdk_backend_abstractUsticker = 2131886090;
    public static final int PACKAGE__ly_img_android_pesdk_backend_text = 2131886100;
    public static final int PACKAGE__ly_img_android_pesdk_ui = 2131886104;
    public static final int PACKAGE__ly_img_android_pesdk_ui_text = 2131886115;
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
    /**
     * No initializer here, so as a blank final it must be assigned exactly once in the static
     * block; a missing or second assignment fails compilation.
     */
    public static final int pesdk_common_button_redo;
    public static final int pesdk_common_button_undo;
    /**
     * Not a constant variable, so it cannot serve as a switch case label and is not inlined into
     * other classes.
     */
    public static final int pesdk_common_title_aquamarinColor;
    public static final int pesdk_common_title_blackColor;
    public static final int pesdk_common_title_blueColor;
    /**
     * Assigned inline even though its neighbours are not; its value 2131886870 lies between
     * blueColor's 2131886869 and goldColor's 2131886871 from the static block.
     */
    public static final int pesdk_common_title_colorPicker = 2131886870;
    public static final int pesdk_common_title_goldColor;
    public static final int pesdk_common_title_grayColor;
    public static final int pesdk_common_title_greenColor;
    public static final int pesdk_common_title_lightBlueColor;
    public static final int pesdk_common_title_oliveColor;
    public static final int pesdk_common_title_orangeColor;
    public static final int pesdk_common_title_orchidColor;
    public static final int pesdk_common_title_pinkColor;
    public static final int pesdk_common_title_pipettableColor;
    public static final int pesdk_common_title_purpleColor;
    public static final int pesdk_common_title_redColor;
    public static final int pesdk_common_title_transparentColor;
    public static final int pesdk_common_title_whiteColor;
    public static final int pesdk_common_title_yellowColor;
    /**
     * Initialized constants like this one are copied into the classes that reference them, so
     * changing a value here needs those classes recompiled.
     */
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
    public static final int pesdk_overlay_title_name = 2131887014;
    public static final int pesdk_sticker_title_name = 2131887029;
    public static final int pesdk_textDesign_title_name = 2131887055;
    /**
     * The twelve text-button names from here down are blank finals like the common color titles,
     * so they too are read at run time rather than inlined.
     */
    public static final int pesdk_text_button_add;
    public static final int pesdk_text_button_alignment;
    public static final int pesdk_text_button_backgroundColor;
    public static final int pesdk_text_button_bringToFront;
    public static final int pesdk_text_button_color;
    public static final int pesdk_text_button_delete;
    public static final int pesdk_text_button_edit;
    public static final int pesdk_text_button_flipH;
    public static final int pesdk_text_button_flipV;
    public static final int pesdk_text_button_font;
    public static final int pesdk_text_button_fontPreview;
    public static final int pesdk_text_button_straighten;
    /**
     * Inline value that sits between the two blank runs of text entries.
     */
    public static final int pesdk_text_text_editTextPlaceholder = 2131887069;
    public static final int pesdk_text_title_font;
    public static final int pesdk_text_title_name;
    public static final int pesdk_text_title_options;
    public static final int pesdk_text_title_textColor;
    public static final int pesdk_transform_title_name = 2131887078;
    /**
     * Neighbouring values need not be consecutive; this one follows transform's 2131887078 after a
     * wide gap.
     */
    public static final int status_bar_notification_info_overflow = 2131887260;
    public static final int vesdk_video_trim_title_name = 2131887335;

    /**
     * Runs once, when the class is initialized and before any read of its fields, so callers
     * always see the values set here.
     */
    static
    {
        // Assignments follow declaration order. The nineteen common entries take 2131886865 to
        // 2131886884, skipping 2131886870, which colorPicker holds inline.
        pesdk_common_button_redo = 2131886865;
        pesdk_common_button_undo = 2131886866;
        pesdk_common_title_aquamarinColor = 2131886867;
        pesdk_common_title_blackColor = 2131886868;
        pesdk_common_title_blueColor = 2131886869;
        pesdk_common_title_goldColor = 2131886871;
        pesdk_common_title_grayColor = 2131886872;
        pesdk_common_title_greenColor = 2131886873;
        pesdk_common_title_lightBlueColor = 2131886874;
        pesdk_common_title_oliveColor = 2131886875;
        pesdk_common_title_orangeColor = 2131886876;
        pesdk_common_title_orchidColor = 2131886877;
        pesdk_common_title_pinkColor = 2131886878;
        pesdk_common_title_pipettableColor = 2131886879;
        pesdk_common_title_purpleColor = 2131886880;
        pesdk_common_title_redColor = 2131886881;
        pesdk_common_title_transparentColor = 2131886882;
        pesdk_common_title_whiteColor = 2131886883;
        pesdk_common_title_yellowColor = 2131886884;
        // The twelve text buttons take 2131887057 to 2131887068 in declaration order, ending just
        // before the placeholder's 2131887069.
        pesdk_text_button_add = 2131887057;
        pesdk_text_button_alignment = 2131887058;
        pesdk_text_button_backgroundColor = 2131887059;
        pesdk_text_button_bringToFront = 2131887060;
        pesdk_text_button_color = 2131887061;
        pesdk_text_button_delete = 2131887062;
        pesdk_text_button_edit = 2131887063;
        pesdk_text_button_flipH = 2131887064;
        pesdk_text_button_flipV = 2131887065;
        pesdk_text_button_font = 2131887066;
        pesdk_text_button_fontPreview = 2131887067;
        pesdk_text_button_straighten = 2131887068;
        // The four text titles continue right after the placeholder, from 2131887070 to
        // 2131887073.
        pesdk_text_title_font = 2131887070;
        pesdk_text_title_name = 2131887071;
        pesdk_text_title_options = 2131887072;
        pesdk_text_title_textColor = 2131887073;
    }
}
