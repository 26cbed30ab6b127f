/*
 * Holds a flat table of public int constants named like Android drawable resources, so other code
 * can refer to each value by field name instead of by number. Most fields have a literal
 * initializer, which makes them compile-time constants that javac copies into every class that
 * reads them. Five focus-option fields are declared blank and get their values only in the static
 * initializer at the end. Those five are not constant expressions, so reading one goes through
 * this class at run time and first triggers its initialization. The class has no methods and no
 * instance state.
 */
package com.renratro.android.obfuscated;

/**
 * Declared final so no subclass can add to or shadow these constants; all of the data lives in
 * static fields.
 */
public final class DrawableIds4 {
    /**
     * A static final int with a literal initializer is a compile-time constant, so changing this
     * value means recompiling every class that reads it, because those classes hold a copied
     * number rather than a reference to this field.
     */
    public static final int imgly_broken_or_missing_file = 2131231066;
    public static final int imgly_button = 2131231067;
    public static final int imgly_button_click_overlay = 2131231068;
    public static final int imgly_button_disabled = 2131231069;
    public static final int imgly_button_normal = 2131231070;
    public static final int imgly_button_pressed = 2131231071;
    /**
     * The jump from 2131231071 on the line above to 2131231083 here shows the numbering has gaps.
     * Values only rise in declaration order, so a neighbour's value can't be found by adding one.
     */
    public static final int imgly_dct_table_lut = 2131231083;
    public static final int imgly_dialog_background = 2131231087;
    public static final int imgly_filter_preview_photo = 2131231088;
    public static final int imgly_headless_processing_icon = 2131231125;
    public static final int imgly_icon_add = 2131231126;
    public static final int imgly_icon_back = 2131231127;
    public static final int imgly_icon_backward = 2131231128;
    public static final int imgly_icon_cancel = 2131231133;
    public static final int imgly_icon_color_picker = 2131231134;
    public static final int imgly_icon_color_selected = 2131231135;
    public static final int imgly_icon_confirm = 2131231136;
    public static final int imgly_icon_default_color_bg = 2131231138;
    public static final int imgly_icon_default_color_fill = 2131231139;
    public static final int imgly_icon_delete = 2131231140;
    public static final int imgly_icon_download = 2131231141;
    public static final int imgly_icon_edit = 2131231142;
    public static final int imgly_icon_focus_center_thumb = 2131231143;
    public static final int imgly_icon_focus_gradient_thumb = 2131231144;
    public static final int imgly_icon_forward = 2131231146;
    public static final int imgly_icon_go_back = 2131231147;
    public static final int imgly_icon_horizontal_flip = 2131231148;
    public static final int imgly_icon_item_options = 2131231150;
    /**
     * From here many names come in triples: a base name plus _active and _normal variants with
     * consecutive values, e.g. 2131231160, 2131231161, 2131231162.
     */
    public static final int imgly_icon_option_align_resize = 2131231160;
    public static final int imgly_icon_option_align_resize_active = 2131231161;
    public static final int imgly_icon_option_align_resize_normal = 2131231162;
    public static final int imgly_icon_option_bring_to_front = 2131231172;
    public static final int imgly_icon_option_color_pipette = 2131231176;
    public static final int imgly_icon_option_flip_horizontal = 2131231183;
    public static final int imgly_icon_option_flip_horizontal_active = 2131231184;
    public static final int imgly_icon_option_flip_horizontal_normal = 2131231185;
    public static final int imgly_icon_option_flip_vertical = 2131231186;
    public static final int imgly_icon_option_flip_vertical_active = 2131231187;
    public static final int imgly_icon_option_flip_vertical_normal = 2131231188;
    /**
     * Blank final: with no initializer, the compiler requires exactly one assignment in the static
     * block below, and the field is not a compile-time constant. It therefore can't be used as a
     * switch case label, and readers fetch it from this class at run time.
     */
    public static final int imgly_icon_option_focus_gaussian;
    public static final int imgly_icon_option_focus_gaussian_active = 2131231190;
    public static final int imgly_icon_option_focus_gaussian_normal = 2131231191;
    /**
     * Same blank-final pattern as the gaussian field. Its static-block value 2131231192 falls
     * between gaussian_normal 2131231191 and linear_active 2131231193, keeping the
     * base/_active/_normal triples consecutive.
     */
    public static final int imgly_icon_option_focus_linear;
    public static final int imgly_icon_option_focus_linear_active = 2131231193;
    public static final int imgly_icon_option_focus_linear_normal = 2131231194;
    /**
     * Gets 2131231195 in the static block, one below mirrored_active 2131231196.
     */
    public static final int imgly_icon_option_focus_mirrored;
    public static final int imgly_icon_option_focus_mirrored_active = 2131231196;
    public static final int imgly_icon_option_focus_mirrored_normal = 2131231197;
    /**
     * Gets 2131231198 in the static block, one below none_active 2131231199.
     */
    public static final int imgly_icon_option_focus_none;
    public static final int imgly_icon_option_focus_none_active = 2131231199;
    public static final int imgly_icon_option_focus_none_normal = 2131231200;
    /**
     * Last of the five blank finals. Adding another one needs both a declaration here and an
     * assignment in the static block, or compilation fails.
     */
    public static final int imgly_icon_option_focus_radial;
    public static final int imgly_icon_option_focus_radial_active = 2131231202;
    public static final int imgly_icon_option_focus_radial_normal = 2131231203;
    public static final int imgly_icon_option_magic = 2131231216;
    public static final int imgly_icon_option_magic_active = 2131231217;
    public static final int imgly_icon_option_magic_normal = 2131231218;
    public static final int imgly_icon_option_opacity = 2131231219;
    public static final int imgly_icon_option_opacity_active = 2131231220;
    public static final int imgly_icon_option_opacity_normal = 2131231221;
    public static final int imgly_icon_option_rotate_left = 2131231223;
    public static final int imgly_icon_option_rotate_left_active = 2131231224;
    public static final int imgly_icon_option_rotate_left_normal = 2131231225;
    public static final int imgly_icon_option_rotate_right = 2131231226;
    public static final int imgly_icon_option_rotate_right_active = 2131231227;
    public static final int imgly_icon_option_rotate_right_normal = 2131231228;
    /**
     * The _bg and _fill pairs, unlike the _active/_normal triples, have no base entry. The two
     * values in each pair are one apart, e.g. 2131231232 and 2131231233.
     */
    public static final int imgly_icon_option_selected_brush_color_bg = 2131231232;
    public static final int imgly_icon_option_selected_brush_color_fill = 2131231233;
    public static final int imgly_icon_option_sticker_color_bg = 2131231243;
    public static final int imgly_icon_option_sticker_color_fill = 2131231244;
    public static final int imgly_icon_option_text_background_color_bg = 2131231254;
    public static final int imgly_icon_option_text_background_color_fill = 2131231255;
    public static final int imgly_icon_option_text_color_bg = 2131231256;
    public static final int imgly_icon_option_text_color_fill = 2131231257;
    public static final int imgly_icon_option_undo = 2131231260;
    public static final int imgly_icon_photoroll = 2131231264;
    public static final int imgly_icon_redo = 2131231265;
    /**
     * Redo, undo and to_front each have a base name plus _disabled and _enabled variants, again at
     * consecutive values such as 2131231265 to 2131231267.
     */
    public static final int imgly_icon_redo_disabled = 2131231266;
    public static final int imgly_icon_redo_enabled = 2131231267;
    public static final int imgly_icon_replace = 2131231268;
    public static final int imgly_icon_reset = 2131231269;
    public static final int imgly_icon_save = 2131231271;
    public static final int imgly_icon_save_compat = 2131231272;
    public static final int imgly_icon_straighten = 2131231280;
    public static final int imgly_icon_to_front = 2131231301;
    public static final int imgly_icon_to_front_disabled = 2131231302;
    public static final int imgly_icon_to_front_enabled = 2131231303;
    public static final int imgly_icon_tool_adjust = 2131231304;
    public static final int imgly_icon_tool_brush = 2131231305;
    public static final int imgly_icon_tool_filters = 2131231306;
    public static final int imgly_icon_tool_focus = 2131231307;
    public static final int imgly_icon_tool_frame = 2131231308;
    public static final int imgly_icon_tool_overlay = 2131231309;
    public static final int imgly_icon_tool_sticker = 2131231310;
    public static final int imgly_icon_tool_text = 2131231311;
    public static final int imgly_icon_tool_text_design = 2131231312;
    public static final int imgly_icon_tool_transform = 2131231313;
    public static final int imgly_icon_tool_trim = 2131231314;
    public static final int imgly_icon_undo = 2131231315;
    public static final int imgly_icon_undo_disabled = 2131231316;
    public static final int imgly_icon_undo_enabled = 2131231317;
    public static final int imgly_icon_vertical_flip = 2131231318;
    public static final int imgly_icon_wait = 2131231319;
    public static final int imgly_item_border = 2131231320;
    public static final int imgly_item_color_overlay = 2131231321;
    public static final int imgly_item_folder_overlay = 2131231323;
    public static final int imgly_item_folder_overlay_active = 2131231324;
    public static final int imgly_item_folder_overlay_normal = 2131231325;
    public static final int imgly_item_select = 2131231326;
    public static final int imgly_layer_element_color_pipette = 2131231334;
    public static final int imgly_layer_element_color_pipette_mask = 2131231335;
    public static final int imgly_list_item_label_background = 2131231336;
    public static final int imgly_list_thumb = 2131231337;
    public static final int imgly_list_thumb_handle = 2131231338;
    public static final int imgly_list_thumb_normal = 2131231339;
    public static final int imgly_list_thumb_pressed = 2131231340;
    /**
     * The slider thumb follows the same scheme with three state variants, disabled, normal and
     * pressed, at 2131231417 to 2131231419 after the base 2131231416.
     */
    public static final int imgly_slider_background = 2131231414;
    public static final int imgly_slider_progress = 2131231415;
    public static final int imgly_slider_thumb = 2131231416;
    public static final int imgly_slider_thumb_disabled = 2131231417;
    public static final int imgly_slider_thumb_normal = 2131231418;
    public static final int imgly_slider_thumb_pressed = 2131231419;
    /**
     * The four transparent_identity entries take the consecutive values 2131231561 through
     * 2131231564.
     */
    public static final int imgly_transparent_identity = 2131231561;
    public static final int imgly_transparent_identity_alpha_slider = 2131231562;
    public static final int imgly_transparent_identity_color_item = 2131231563;
    public static final int imgly_transparent_identity_image_bg = 2131231564;
    /**
     * The notification entries take the twelve consecutive values 2131231589 through 2131231600,
     * the highest in this table.
     */
    public static final int notification_action_background = 2131231589;
    public static final int notification_bg = 2131231590;
    public static final int notification_bg_low = 2131231591;
    public static final int notification_bg_low_normal = 2131231592;
    public static final int notification_bg_low_pressed = 2131231593;
    public static final int notification_bg_normal = 2131231594;
    public static final int notification_bg_normal_pressed = 2131231595;
    public static final int notification_icon_background = 2131231596;
    public static final int notification_template_icon_bg = 2131231597;
    public static final int notification_template_icon_low_bg = 2131231598;
    public static final int notification_tile_bg = 2131231599;
    public static final int notify_panel_notification_icon_bg = 2131231600;

    static {
        // Runs once during class initialization, before any outside code can read the blank
        // finals. Each assignment here is the only one its field may receive.
        imgly_icon_option_focus_gaussian = 2131231189;
        imgly_icon_option_focus_linear = 2131231192;
        imgly_icon_option_focus_mirrored = 2131231195;
        imgly_icon_option_focus_none = 2131231198;
        // 2131231201 completes the radial triple with 2131231202 and 2131231203 declared above.
        // These five assignments are the only statements in the initializer.
        imgly_icon_option_focus_radial = 2131231201;
    }
}
