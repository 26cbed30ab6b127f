/*
 * Holds drawable resource ids as static int constants, grouped by name prefix: editor assets under
 * imgly and notification backgrounds at the end. Most fields are initialized where they are
 * declared. Fifteen are blank finals that get their values in the static initializer at the
 * bottom, so they are set only when the class is initialized.
 */
package com.renratro.android.obfuscated;

/**
 * A final class with only static fields, used purely as a namespace for the ids.
 */
public final class DrawableIds {
   /**
    * The values are hard-coded ints, and nothing in this class resolves them against the app's
    * resources at runtime.
    */
   public static final int imgly_broken_or_missing_file = 2131231066;
   public static final int imgly_button = 2131231067;
   public static final int imgly_button_click_overlay = 2131231068;
   /**
    * The disabled, normal and pressed entries are separate drawables declared next to the plain
    * button id.
    */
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
   public static final int imgly_icon_delete = 2131231140;
   public static final int imgly_icon_download = 2131231141;
   public static final int imgly_icon_edit = 2131231142;
   public static final int imgly_icon_forward = 2131231146;
   public static final int imgly_icon_go_back = 2131231147;
   public static final int imgly_icon_horizontal_flip = 2131231148;
   public static final int imgly_icon_item_options = 2131231150;
   public static final int imgly_icon_option_align_resize = 2131231160;
   public static final int imgly_icon_option_align_resize_active = 2131231161;
   public static final int imgly_icon_option_align_resize_normal = 2131231162;
   /**
    * Declared without a value, so as a blank static final it must be assigned exactly once in the
    * static block below, or the class does not compile. Unlike the initialized fields, it is not a
    * compile-time constant, so it cannot be a switch case label, and other classes read it from
    * the field instead of inlining the value.
    */
   public static final int imgly_icon_option_blacks;
   /**
    * Most option icons come as a triple: a base id plus _active and _normal variants, with the
    * base here being one of the blank finals.
    */
   public static final int imgly_icon_option_blacks_active = 2131231167;
   public static final int imgly_icon_option_blacks_normal = 2131231168;
   /**
    * Same pattern as blacks: the base id is assigned in the static block, and its variants are
    * initialized in place.
    */
   public static final int imgly_icon_option_brightness;
   public static final int imgly_icon_option_brightness_active = 2131231170;
   public static final int imgly_icon_option_brightness_normal = 2131231171;
   public static final int imgly_icon_option_bring_to_front = 2131231172;
   public static final int imgly_icon_option_clarity;
   public static final int imgly_icon_option_clarity_active = 2131231174;
   public static final int imgly_icon_option_clarity_normal = 2131231175;
   public static final int imgly_icon_option_color_pipette = 2131231176;
   public static final int imgly_icon_option_contrast;
   public static final int imgly_icon_option_contrast_active = 2131231178;
   public static final int imgly_icon_option_contrast_normal = 2131231179;
   public static final int imgly_icon_option_exposure;
   public static final int imgly_icon_option_exposure_active = 2131231181;
   public static final int imgly_icon_option_exposure_normal = 2131231182;
   public static final int imgly_icon_option_flip_horizontal = 2131231183;
   public static final int imgly_icon_option_flip_horizontal_active = 2131231184;
   public static final int imgly_icon_option_flip_horizontal_normal = 2131231185;
   public static final int imgly_icon_option_flip_vertical = 2131231186;
   public static final int imgly_icon_option_flip_vertical_active = 2131231187;
   public static final int imgly_icon_option_flip_vertical_normal = 2131231188;
   /**
    * Gamma and highlight follow the same blank-base pattern as the options above.
    */
   public static final int imgly_icon_option_gamma;
   public static final int imgly_icon_option_gamma_active = 2131231208;
   public static final int imgly_icon_option_gamma_normal = 2131231209;
   public static final int imgly_icon_option_highlight;
   public static final int imgly_icon_option_highlight_active = 2131231214;
   public static final int imgly_icon_option_highlight_normal = 2131231215;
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
    * Saturation, shadow and sharpness also leave their base id for the static block.
    */
   public static final int imgly_icon_option_saturation;
   public static final int imgly_icon_option_saturation_active = 2131231230;
   public static final int imgly_icon_option_saturation_normal = 2131231231;
   public static final int imgly_icon_option_selected_brush_color_bg = 2131231232;
   public static final int imgly_icon_option_selected_brush_color_fill = 2131231233;
   public static final int imgly_icon_option_shadow;
   public static final int imgly_icon_option_shadow_active = 2131231235;
   public static final int imgly_icon_option_shadow_normal = 2131231236;
   public static final int imgly_icon_option_sharpness;
   public static final int imgly_icon_option_sharpness_active = 2131231238;
   public static final int imgly_icon_option_sharpness_normal = 2131231239;
   public static final int imgly_icon_option_sticker_color_bg = 2131231243;
   public static final int imgly_icon_option_sticker_color_fill = 2131231244;
   /**
    * The base field is spelled tempature, while its variants use temperature, so code that refers
    * to these must use each spelling exactly as declared.
    */
   public static final int imgly_icon_option_tempature;
   public static final int imgly_icon_option_temperature_active = 2131231252;
   public static final int imgly_icon_option_temperature_normal = 2131231253;
   public static final int imgly_icon_option_text_background_color_bg = 2131231254;
   public static final int imgly_icon_option_text_background_color_fill = 2131231255;
   public static final int imgly_icon_option_text_color_bg = 2131231256;
   public static final int imgly_icon_option_text_color_fill = 2131231257;
   public static final int imgly_icon_option_undo = 2131231260;
   /**
    * Whites is the last option with a blank base id.
    */
   public static final int imgly_icon_option_whites;
   public static final int imgly_icon_option_whites_active = 2131231262;
   public static final int imgly_icon_option_whites_normal = 2131231263;
   public static final int imgly_icon_photoroll = 2131231264;
   /**
    * Redo has a blank base id with disabled and enabled variants, and undo below follows the same
    * shape.
    */
   public static final int imgly_icon_redo;
   public static final int imgly_icon_redo_disabled = 2131231266;
   public static final int imgly_icon_redo_enabled = 2131231267;
   public static final int imgly_icon_replace = 2131231268;
   /**
    * Reset has no variants here, and its base value is assigned in the static block.
    */
   public static final int imgly_icon_reset;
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
   /**
    * Undo's base is assigned in the static block, like redo's.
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
    * The notification backgrounds are all initialized in place, so none of them depends on the
    * static block.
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
      // Runs once when the class is initialized and assigns each of the fifteen blank finals
      // declared above. Leaving out any assignment, or assigning one twice, is a compile error.
      imgly_icon_option_blacks = 2131231166;
      imgly_icon_option_brightness = 2131231169;
      imgly_icon_option_clarity = 2131231173;
      imgly_icon_option_contrast = 2131231177;
      imgly_icon_option_exposure = 2131231180;
      imgly_icon_option_gamma = 2131231207;
      imgly_icon_option_highlight = 2131231213;
      imgly_icon_option_saturation = 2131231229;
      imgly_icon_option_shadow = 2131231234;
      imgly_icon_option_sharpness = 2131231237;
      imgly_icon_option_tempature = 2131231251;
      imgly_icon_option_whites = 2131231261;
      imgly_icon_redo = 2131231265;
      imgly_icon_reset = 2131231269;
      imgly_icon_undo = 2131231315;
   }
}
