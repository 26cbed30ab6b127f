/*
 * Holds a flat table of named int constants, one per drawable name, with no methods and no state
 * beyond the constants themselves. Most fields get their value in the declaration, which makes
 * them compile-time constants that javac copies into every class that reads them. The rest are
 * blank finals, filled in once by the static initializer when the class is first initialized.
 * Taken in declaration order, the values rise strictly from 2131231066 to 2131231600, with gaps
 * where numbers are skipped, so the two groups interleave by value as well as by name.
 */
package com.renratro.android.obfuscated;

/**
 * Declared final with no constructor of its own, so it only has the implicit no-argument
 * constructor; all of its fields are static and nothing here reads instance state.
 */
public final class DrawableResources2
{
    /**
     * Initialized with a literal in the declaration, this is a constant variable: a switch case
     * label or an annotation element may use it directly, and a caller compiled against it keeps
     * the literal 2131231066 in its own bytecode rather than reading the field at run time.
     */
    public static final int imgly_broken_or_missing_file = 2131231066;
    public static final int imgly_button = 2131231067;
    public static final int imgly_button_click_overlay = 2131231068;
    public static final int imgly_button_disabled = 2131231069;
    public static final int imgly_button_normal = 2131231070;
    public static final int imgly_button_pressed = 2131231071;
    /**
     * The step from imgly_button_pressed (2131231071) to this field (2131231083) skips eleven
     * numbers; gaps like this recur through the table, so neighbouring names are not always one
     * apart and no value can be derived from another by adding a fixed offset.
     */
    public static final int imgly_dct_table_lut = 2131231083;
    public static final int imgly_dialog_background = 2131231087;
    public static final int imgly_filter_preview_photo = 2131231088;
    /**
     * The 36 numbers between imgly_filter_preview_photo (2131231088) and this field (2131231125)
     * go unused in this table.
     */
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
    public static final int imgly_icon_font = 2131231145;
    public static final int imgly_icon_forward = 2131231146;
    public static final int imgly_icon_go_back = 2131231147;
    public static final int imgly_icon_horizontal_flip = 2131231148;
    public static final int imgly_icon_item_options = 2131231150;
    /**
     * The align options come in triples of base name, _active and _normal at consecutive values,
     * for example 2131231151, 2131231152 and 2131231153 here; flip, magic, opacity and rotate
     * below follow the same triple pattern, while the undo, redo and to_front icons use _disabled
     * and _enabled instead.
     */
    public static final int imgly_icon_option_align_center = 2131231151;
    public static final int imgly_icon_option_align_center_active = 2131231152;
    public static final int imgly_icon_option_align_center_normal = 2131231153;
    public static final int imgly_icon_option_align_fill = 2131231154;
    public static final int imgly_icon_option_align_fill_active = 2131231155;
    public static final int imgly_icon_option_align_fill_normal = 2131231156;
    public static final int imgly_icon_option_align_left = 2131231157;
    public static final int imgly_icon_option_align_left_active = 2131231158;
    public static final int imgly_icon_option_align_left_normal = 2131231159;
    public static final int imgly_icon_option_align_resize = 2131231160;
    public static final int imgly_icon_option_align_resize_active = 2131231161;
    public static final int imgly_icon_option_align_resize_normal = 2131231162;
    public static final int imgly_icon_option_align_right = 2131231163;
    public static final int imgly_icon_option_align_right_active = 2131231164;
    public static final int imgly_icon_option_align_right_normal = 2131231165;
    public static final int imgly_icon_option_bring_to_front = 2131231172;
    public static final int imgly_icon_option_color_pipette = 2131231176;
    public static final int imgly_icon_option_flip_horizontal = 2131231183;
    public static final int imgly_icon_option_flip_horizontal_active = 2131231184;
    public static final int imgly_icon_option_flip_horizontal_normal = 2131231185;
    public static final int imgly_icon_option_flip_vertical = 2131231186;
    public static final int imgly_icon_option_flip_vertical_active = 2131231187;
    public static final int imgly_icon_option_flip_vertical_normal = 2131231188;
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
     * Colour-related icons come in _bg and _fill pairs one apart, such as 2131231232 and
     * 2131231233 for the selected brush colour; the default colour, sticker, text background and
     * text colour pairs have the same shape.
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
    public static final int imgly_icon_redo_disabled = 2131231266;
    public static final int imgly_icon_redo_enabled = 2131231267;
    public static final int imgly_icon_replace = 2131231268;
    public static final int imgly_icon_reset = 2131231269;
    public static final int imgly_icon_save = 2131231271;
    public static final int imgly_icon_save_compat = 2131231272;
    public static final int imgly_icon_straighten = 2131231280;
    /**
     * Declared without an initializer, this is a blank final rather than a constant expression, so
     * it cannot serve as a switch case label, and readers load it from the class after the static
     * block has set it to 2131231296. That value sits between imgly_icon_straighten (2131231280)
     * and imgly_icon_to_front (2131231301), so the rising order of the table holds here too.
     */
    public static final int imgly_icon_text_design_padding_thumb;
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
    /**
     * The item and list entries mix plain names with state variants: imgly_list_thumb (2131231337)
     * is followed by _handle, _normal and _pressed at 2131231338 to 2131231340, and the folder
     * overlay uses the same base, _active, _normal run as the option icons.
     */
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
     * Between imgly_list_thumb_pressed (2131231340) and this field (2131231414) 73 numbers are
     * unused; the slider set then runs without gaps from 2131231414 to 2131231419.
     */
    public static final int imgly_slider_background = 2131231414;
    public static final int imgly_slider_progress = 2131231415;
    public static final int imgly_slider_thumb = 2131231416;
    public static final int imgly_slider_thumb_disabled = 2131231417;
    public static final int imgly_slider_thumb_normal = 2131231418;
    public static final int imgly_slider_thumb_pressed = 2131231419;
    /**
     * All 63 fields from here through imgly_text_design_particle_triangle_10 are blank finals; the
     * static block gives them the unbroken run 2131231498 to 2131231560, one per field in
     * declaration order.
     */
    public static final int imgly_text_design_asset_badge1;
    public static final int imgly_text_design_asset_badge2;
    public static final int imgly_text_design_asset_badge3;
    public static final int imgly_text_design_asset_badge4;
    public static final int imgly_text_design_asset_banderole_small;
    public static final int imgly_text_design_asset_black_background;
    public static final int imgly_text_design_asset_celebrate_01;
    public static final int imgly_text_design_asset_celebrate_02;
    public static final int imgly_text_design_asset_celebrate_03;
    public static final int imgly_text_design_asset_celebrate_04;
    public static final int imgly_text_design_asset_celebrate_05;
    public static final int imgly_text_design_asset_decorative_01;
    public static final int imgly_text_design_asset_decorative_02;
    public static final int imgly_text_design_asset_decorative_03;
    public static final int imgly_text_design_asset_decorative_04;
    public static final int imgly_text_design_asset_decorative_05;
    public static final int imgly_text_design_asset_decorative_06;
    public static final int imgly_text_design_asset_decorative_07;
    public static final int imgly_text_design_asset_decorative_08;
    public static final int imgly_text_design_asset_speech_bubble3;
    public static final int imgly_text_design_asset_speech_bubble4;
    public static final int imgly_text_design_asset_speech_bubble5;
    public static final int imgly_text_design_asset_speech_bubble_small;
    public static final int imgly_text_design_asset_speech_bubble_small2;
    public static final int imgly_text_design_asset_watercolor_01;
    public static final int imgly_text_design_asset_watercolor_02;
    public static final int imgly_text_design_asset_watercolor_03;
    /**
     * The particle names form four numbered series, brush, circle, holder and triangle, of 10, 10,
     * 6 and 10 entries; brush_01 gets 2131231525 and brush_10 gets 2131231534, and each later
     * series starts one past the end of the previous one.
     */
    public static final int imgly_text_design_particle_brush_01;
    public static final int imgly_text_design_particle_brush_02;
    public static final int imgly_text_design_particle_brush_03;
    public static final int imgly_text_design_particle_brush_04;
    public static final int imgly_text_design_particle_brush_05;
    public static final int imgly_text_design_particle_brush_06;
    public static final int imgly_text_design_particle_brush_07;
    public static final int imgly_text_design_particle_brush_08;
    public static final int imgly_text_design_particle_brush_09;
    public static final int imgly_text_design_particle_brush_10;
    public static final int imgly_text_design_particle_circle_01;
    public static final int imgly_text_design_particle_circle_02;
    public static final int imgly_text_design_particle_circle_03;
    public static final int imgly_text_design_particle_circle_04;
    public static final int imgly_text_design_particle_circle_05;
    public static final int imgly_text_design_particle_circle_06;
    public static final int imgly_text_design_particle_circle_07;
    public static final int imgly_text_design_particle_circle_08;
    public static final int imgly_text_design_particle_circle_09;
    public static final int imgly_text_design_particle_circle_10;
    public static final int imgly_text_design_particle_holder_01;
    public static final int imgly_text_design_particle_holder_02;
    public static final int imgly_text_design_particle_holder_03;
    public static final int imgly_text_design_particle_holder_04;
    public static final int imgly_text_design_particle_holder_05;
    public static final int imgly_text_design_particle_holder_06;
    public static final int imgly_text_design_particle_triangle_01;
    public static final int imgly_text_design_particle_triangle_02;
    public static final int imgly_text_design_particle_triangle_03;
    public static final int imgly_text_design_particle_triangle_04;
    public static final int imgly_text_design_particle_triangle_05;
    public static final int imgly_text_design_particle_triangle_06;
    public static final int imgly_text_design_particle_triangle_07;
    public static final int imgly_text_design_particle_triangle_08;
    public static final int imgly_text_design_particle_triangle_09;
    public static final int imgly_text_design_particle_triangle_10;
    /**
     * These four entries hold literal values 2131231561 to 2131231564, which fill the space
     * between the static-block run ending at 2131231560 and the one starting at 2131231565, so
     * there is no gap at either boundary.
     */
    public static final int imgly_transparent_identity = 2131231561;
    public static final int imgly_transparent_identity_alpha_slider = 2131231562;
    public static final int imgly_transparent_identity_color_item = 2131231563;
    public static final int imgly_transparent_identity_image_bg = 2131231564;
    /**
     * Ten more blank finals, assigned 2131231565 to 2131231574 in the static block; their suffixes
     * group them as three, two, two and three numbered backgrounds.
     */
    public static final int imgly_xib_image_text_design_equal_width_background1_1;
    public static final int imgly_xib_image_text_design_equal_width_background1_2;
    public static final int imgly_xib_image_text_design_equal_width_background1_3;
    public static final int imgly_xib_image_text_design_equal_width_background2_1;
    public static final int imgly_xib_image_text_design_equal_width_background2_2;
    public static final int imgly_xib_image_text_design_equal_width_background3_1;
    public static final int imgly_xib_image_text_design_equal_width_background3_2;
    public static final int imgly_xib_image_text_design_equal_width_background4_1;
    public static final int imgly_xib_image_text_design_equal_width_background4_2;
    public static final int imgly_xib_image_text_design_equal_width_background4_3;
    /**
     * The closing entries are literal constants again, running 2131231589 to 2131231600 with no
     * gaps; 14 numbers separate them from the last static-block value, 2131231574.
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

    /**
     * Runs once, when the class is initialized, and assigns the blank finals; Java's
     * definite-assignment rules reject the class if any of them is left unassigned or set twice,
     * so a field declared without an initializer also needs exactly one line here.
     */
    static
    {
        // The only icon assigned here; the assignments below cover the text design assets, the
        // particles and the equal-width backgrounds, in the same order as their declarations.
        imgly_icon_text_design_padding_thumb = 2131231296;
        imgly_text_design_asset_badge1 = 2131231498;
        imgly_text_design_asset_badge2 = 2131231499;
        imgly_text_design_asset_badge3 = 2131231500;
        imgly_text_design_asset_badge4 = 2131231501;
        imgly_text_design_asset_banderole_small = 2131231502;
        imgly_text_design_asset_black_background = 2131231503;
        imgly_text_design_asset_celebrate_01 = 2131231504;
        imgly_text_design_asset_celebrate_02 = 2131231505;
        imgly_text_design_asset_celebrate_03 = 2131231506;
        imgly_text_design_asset_celebrate_04 = 2131231507;
        imgly_text_design_asset_celebrate_05 = 2131231508;
        imgly_text_design_asset_decorative_01 = 2131231509;
        imgly_text_design_asset_decorative_02 = 2131231510;
        imgly_text_design_asset_decorative_03 = 2131231511;
        imgly_text_design_asset_decorative_04 = 2131231512;
        imgly_text_design_asset_decorative_05 = 2131231513;
        imgly_text_design_asset_decorative_06 = 2131231514;
        imgly_text_design_asset_decorative_07 = 2131231515;
        imgly_text_design_asset_decorative_08 = 2131231516;
        imgly_text_design_asset_speech_bubble3 = 2131231517;
        imgly_text_design_asset_speech_bubble4 = 2131231518;
        imgly_text_design_asset_speech_bubble5 = 2131231519;
        imgly_text_design_asset_speech_bubble_small = 2131231520;
        imgly_text_design_asset_speech_bubble_small2 = 2131231521;
        imgly_text_design_asset_watercolor_01 = 2131231522;
        imgly_text_design_asset_watercolor_02 = 2131231523;
        imgly_text_design_asset_watercolor_03 = 2131231524;
        // The values continue without a break from the last asset,
        // imgly_text_design_asset_watercolor_03 at 2131231524.
        imgly_text_design_particle_brush_01 = 2131231525;
        imgly_text_design_particle_brush_02 = 2131231526;
        imgly_text_design_particle_brush_03 = 2131231527;
        imgly_text_design_particle_brush_04 = 2131231528;
        imgly_text_design_particle_brush_05 = 2131231529;
        imgly_text_design_particle_brush_06 = 2131231530;
        imgly_text_design_particle_brush_07 = 2131231531;
        imgly_text_design_particle_brush_08 = 2131231532;
        imgly_text_design_particle_brush_09 = 2131231533;
        imgly_text_design_particle_brush_10 = 2131231534;
        imgly_text_design_particle_circle_01 = 2131231535;
        imgly_text_design_particle_circle_02 = 2131231536;
        imgly_text_design_particle_circle_03 = 2131231537;
        imgly_text_design_particle_circle_04 = 2131231538;
        imgly_text_design_particle_circle_05 = 2131231539;
        imgly_text_design_particle_circle_06 = 2131231540;
        imgly_text_design_particle_circle_07 = 2131231541;
        imgly_text_design_particle_circle_08 = 2131231542;
        imgly_text_design_particle_circle_09 = 2131231543;
        imgly_text_design_particle_circle_10 = 2131231544;
        imgly_text_design_particle_holder_01 = 2131231545;
        imgly_text_design_particle_holder_02 = 2131231546;
        imgly_text_design_particle_holder_03 = 2131231547;
        imgly_text_design_particle_holder_04 = 2131231548;
        imgly_text_design_particle_holder_05 = 2131231549;
        imgly_text_design_particle_holder_06 = 2131231550;
        imgly_text_design_particle_triangle_01 = 2131231551;
        imgly_text_design_particle_triangle_02 = 2131231552;
        imgly_text_design_particle_triangle_03 = 2131231553;
        imgly_text_design_particle_triangle_04 = 2131231554;
        imgly_text_design_particle_triangle_05 = 2131231555;
        imgly_text_design_particle_triangle_06 = 2131231556;
        imgly_text_design_particle_triangle_07 = 2131231557;
        imgly_text_design_particle_triangle_08 = 2131231558;
        imgly_text_design_particle_triangle_09 = 2131231559;
        imgly_text_design_particle_triangle_10 = 2131231560;
        imgly_xib_image_text_design_equal_width_background1_1 = 2131231565;
        imgly_xib_image_text_design_equal_width_background1_2 = 2131231566;
        imgly_xib_image_text_design_equal_width_background1_3 = 2131231567;
        imgly_xib_image_text_design_equal_width_background2_1 = 2131231568;
        imgly_xib_image_text_design_equal_width_background2_2 = 2131231569;
        imgly_xib_image_text_design_equal_width_background3_1 = 2131231570;
        imgly_xib_image_text_design_equal_width_background3_2 = 2131231571;
        imgly_xib_image_text_design_equal_width_background4_1 = 2131231572;
        imgly_xib_image_text_design_equal_width_background4_2 = 2131231573;
        // After this line every blank final in the class holds its value, and class initialization
        // completes before another class's read of any of these fields returns.
        imgly_xib_image_text_design_equal_width_background4_3 = 2131231574;
    }
}
