/*
 * Holds a flat table of public int constants, one per named entry, for other code to read by field
 * name instead of by literal value. Most fields get their value in the declaration, which makes
 * them compile-time constants that the Java compiler copies into any class that reads them. Eight
 * are blank finals that get their value in the static initializer at the end, so readers fetch
 * those at run time after the class initializes. The values rise with the alphabetical order of
 * the names, with gaps between them. An entry with _active and _normal variants sits one and two
 * above its base entry.
 */
package com.renratro.android.obfuscated;

/**
 * Declared final with only static members, so it is never subclassed and needs no instance; code
 * uses it purely as a namespace for the constants.
 */
public final class DrawableIds6 {
   /**
    * Initialized in place, so this and every other field with an initializer here is a constant
    * expression. It can be used as a switch case label, and a caller compiled against an older
    * value keeps that older value until it is recompiled.
    */
   public static final int imgly_broken_or_missing_file = 2131231066;
   public static final int imgly_button = 2131231067;
   public static final int imgly_button_click_overlay = 2131231068;
   public static final int imgly_button_disabled = 2131231069;
   public static final int imgly_button_normal = 2131231070;
   public static final int imgly_button_pressed = 2131231071;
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
   /**
    * Left blank here and set in the static block to the value between
    * imgly_icon_default_color_fill and imgly_icon_download, one above the first and one below the
    * second. Because the assignment is not a constant expression, this field cannot serve as a
    * switch case label.
    */
   public static final int imgly_icon_delete;
   public static final int imgly_icon_download = 2131231141;
   public static final int imgly_icon_edit = 2131231142;
   public static final int imgly_icon_forward = 2131231146;
   public static final int imgly_icon_go_back = 2131231147;
   public static final int imgly_icon_horizontal_flip = 2131231148;
   public static final int imgly_icon_item_options = 2131231150;
   /**
    * Base entry of a triple: the static block sets it one below
    * imgly_icon_option_align_resize_active and two below imgly_icon_option_align_resize_normal,
    * the same spacing the hardness triple keeps.
    */
   public static final int imgly_icon_option_align_resize;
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
    * Same blank-final pattern as the align_resize triple; its value is read at class
    * initialization, not inlined into callers.
    */
   public static final int imgly_icon_option_hardness;
   public static final int imgly_icon_option_hardness_active = 2131231211;
   public static final int imgly_icon_option_hardness_normal = 2131231212;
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
    * This bg field and the fill field below are both assigned in the static block, to consecutive
    * values with bg first, matching how the other _bg and _fill pairs in this table are ordered.
    */
   public static final int imgly_icon_option_selected_brush_color_bg;
   public static final int imgly_icon_option_selected_brush_color_fill;
   public static final int imgly_icon_option_sticker_color_bg = 2131231243;
   public static final int imgly_icon_option_sticker_color_fill = 2131231244;
   public static final int imgly_icon_option_text_background_color_bg = 2131231254;
   public static final int imgly_icon_option_text_background_color_fill = 2131231255;
   public static final int imgly_icon_option_text_color_bg = 2131231256;
   public static final int imgly_icon_option_text_color_fill = 2131231257;
   public static final int imgly_icon_option_undo = 2131231260;
   public static final int imgly_icon_photoroll = 2131231264;
   /**
    * Blank final; its disabled variant takes the next value and its enabled variant the one after,
    * the same spacing the to_front and undo entries keep.
    */
   public static final int imgly_icon_redo;
   public static final int imgly_icon_redo_disabled = 2131231266;
   public static final int imgly_icon_redo_enabled = 2131231267;
   public static final int imgly_icon_replace = 2131231268;
   public static final int imgly_icon_reset = 2131231269;
   public static final int imgly_icon_save = 2131231271;
   public static final int imgly_icon_save_compat = 2131231272;
   public static final int imgly_icon_straighten = 2131231280;
   public static final int imgly_icon_to_front;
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
   /**
    * Blank final set in the static block; like redo and to_front, the undo base value precedes its
    * disabled and enabled variants.
    */
   public static final int imgly_icon_undo;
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
   public static final int imgly_slider_background = 2131231414;
   public static final int imgly_slider_progress = 2131231415;
   public static final int imgly_slider_thumb = 2131231416;
   public static final int imgly_slider_thumb_disabled = 2131231417;
   public static final int imgly_slider_thumb_normal = 2131231418;
   public static final int imgly_slider_thumb_pressed = 2131231419;
   public static final int imgly_transparent_identity = 2131231561;
   public static final int imgly_transparent_identity_alpha_slider = 2131231562;
   public static final int imgly_transparent_identity_color_item = 2131231563;
   public static final int imgly_transparent_identity_image_bg = 2131231564;
   /**
    * Entries from here on carry no imgly_ prefix and continue the ascending sequence after the
    * imgly_ block, still in name order.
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
      // Runs once when the class is initialized, before any of these eight fields can be read from
      // outside, so callers see the assigned values rather than the default zero.
      imgly_icon_delete = 2131231140;
      imgly_icon_option_align_resize = 2131231160;
      imgly_icon_option_hardness = 2131231210;
      imgly_icon_option_selected_brush_color_bg = 2131231232;
      imgly_icon_option_selected_brush_color_fill = 2131231233;
      imgly_icon_redo = 2131231265;
      imgly_icon_to_front = 2131231301;
      // Assignments follow declaration order; each blank final must be assigned exactly once here
      // or the class does not compile.
      imgly_icon_undo = 2131231315;
   }
}
