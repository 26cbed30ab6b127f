/*
 * Holds named int constants and nothing else: the class has no methods and no instance state, so
 * code uses it only by reading its static fields. Each field is a compile-time constant, which
 * javac copies into every class that reads it, so a changed value reaches a caller only after that
 * caller is recompiled. Declaration order does not follow numeric order. Related names are often
 * contiguous in value even when their declarations are scattered through the class.
 */
package com.renratro.android.obfuscated;

/**
 * Being final it cannot be subclassed, but with no constructor declared it still gets Java's
 * default public constructor, so an instance can be created even though it has no instance state.
 */
public final class DrawableIds2 {
	/**
	 * Its value 2131231561 sits just below the three transparent_identity variants declared
	 * further down (2131231562 to 2131231564), so the four form one contiguous run.
	 */
	public static final int imgly_transparent_identity = 2131231561;
	public static final int imgly_dialog_background = 2131231087;
	public static final int imgly_icon_back = 2131231127;
	public static final int imgly_icon_backward = 2131231128;
	public static final int imgly_icon_forward = 2131231146;
	/**
	 * Declared among the icon names, although its value 2131231083 sits right before the
	 * design_color_list_item run (2131231084 to 2131231086).
	 */
	public static final int imgly_dct_table_lut = 2131231083;

	/**
	 * These three are unrelated in value: download is 2131231141, save 2131231271 and the headless
	 * entry 2131231125, so none can be derived from another by an offset.
	 */
	public static final int imgly_icon_download = 2131231141;
	public static final int imgly_headless_processing_icon = 2131231125;
	public static final int imgly_icon_save = 2131231271;

	/**
	 * save_compat (2131231272) follows save (2131231271) directly, and shuffle is 2131231274 with
	 * shuffle_active one above at 2131231275, but shuffle_normal is 2131231279, so a name's state
	 * variants are not always adjacent.
	 */
	public static final int imgly_icon_wait = 2131231319;
	public static final int imgly_icon_replace = 2131231268;
	public static final int imgly_icon_reset = 2131231269;
	public static final int imgly_icon_shuffle_active = 2131231275;
	public static final int imgly_icon_shuffle_normal = 2131231279;
	public static final int imgly_icon_shuffle = 2131231274;
	public static final int imgly_icon_straighten = 2131231280;
	public static final int imgly_icon_go_back = 2131231147;
	public static final int imgly_icon_save_compat = 2131231272;

	/**
	 * The six slider names run from 2131231414 to 2131231419 in alphabetical order of name,
	 * background first and thumb_pressed last, although they are declared in a different order.
	 */
	public static final int imgly_slider_background = 2131231414;
	public static final int imgly_slider_progress = 2131231415;
	public static final int imgly_slider_thumb_normal = 2131231418;
	public static final int imgly_slider_thumb_disabled = 2131231417;
	public static final int imgly_slider_thumb_pressed = 2131231419;
	public static final int imgly_slider_thumb = 2131231416;
	/**
	 * The list names form one run, from label_background at 2131231336 to thumb_pressed at
	 * 2131231340.
	 */
	public static final int imgly_list_thumb = 2131231337;
	public static final int imgly_list_item_label_background = 2131231336;
	public static final int imgly_list_thumb_normal = 2131231339;
	public static final int imgly_list_thumb_handle = 2131231338;
	public static final int imgly_list_thumb_pressed = 2131231340;

	/**
	 * Where a base name here has _active and _normal variants, they usually take the next two
	 * values: align_center is 2131231151, align_center_active 2131231152 and align_center_normal
	 * 2131231153; fill, left, resize, right, magic and opacity follow the same pattern.
	 */
	public static final int imgly_icon_font = 2131231145;
	public static final int imgly_icon_option_align_center = 2131231151;
	/**
	 * The five button names fill 2131231067 to 2131231071 in the order button, click_overlay,
	 * disabled, normal, pressed.
	 */
	public static final int imgly_button_normal = 2131231070;
	public static final int imgly_button_pressed = 2131231071;
	public static final int imgly_button = 2131231067;
	public static final int imgly_icon_option_align_center_active = 2131231152;
	public static final int imgly_icon_option_align_center_normal = 2131231153;
	public static final int imgly_icon_option_align_fill = 2131231154;
	public static final int imgly_button_disabled = 2131231069;
	public static final int imgly_button_click_overlay = 2131231068;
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
	public static final int imgly_icon_option_magic = 2131231216;
	public static final int imgly_icon_option_magic_active = 2131231217;
	public static final int imgly_icon_option_magic_normal = 2131231218;
	public static final int imgly_icon_option_bring_to_front = 2131231172;
	public static final int imgly_icon_option_color_pipette = 2131231176;
	public static final int imgly_icon_option_text_color_bg = 2131231256;
	public static final int imgly_icon_option_text_color_fill = 2131231257;
	public static final int imgly_icon_option_text_background_color_bg = 2131231254;
	public static final int imgly_icon_option_text_background_color_fill = 2131231255;
	/**
	 * flip_horizontal is 2131231183 and flip_vertical 2131231186; their active and normal
	 * variants, declared near the end, take the two values after each.
	 */
	public static final int imgly_icon_option_flip_horizontal = 2131231183;
	public static final int imgly_icon_option_flip_vertical = 2131231186;
	public static final int imgly_icon_default_color_bg = 2131231138;
	public static final int imgly_icon_default_color_fill = 2131231139;
	public static final int imgly_icon_option_opacity_active = 2131231220;
	public static final int imgly_icon_option_opacity_normal = 2131231221;
	public static final int imgly_icon_option_opacity = 2131231219;
	/**
	 * rotate_left is 2131231223, and its active and normal variants, declared much later, are
	 * 2131231224 and 2131231225; rotate_right follows at 2131231226 to 2131231228.
	 */
	public static final int imgly_icon_option_rotate_left = 2131231223;
	public static final int imgly_icon_option_rotate_right_active = 2131231227;
	public static final int imgly_icon_option_rotate_right_normal = 2131231228;
	public static final int imgly_icon_option_rotate_right = 2131231226;
	public static final int imgly_icon_option_selected_brush_color_bg = 2131231232;
	public static final int imgly_icon_option_selected_brush_color_fill = 2131231233;
	public static final int imgly_icon_option_text_design_inverted_disabled = 2131231258;
	public static final int imgly_icon_option_text_design_inverted_enabled = 2131231259;
	public static final int imgly_icon_option_undo = 2131231260;
	public static final int imgly_icon_text_design_padding_thumb = 2131231296;
	public static final int imgly_icon_option_sticker_color_bg = 2131231243;
	public static final int imgly_icon_option_sticker_color_fill = 2131231244;
	public static final int imgly_icon_vertical_flip = 2131231318;
	public static final int imgly_icon_horizontal_flip = 2131231148;
	public static final int imgly_icon_item_options = 2131231150;
	/**
	 * The eleven tool icon values run without a gap from adjust at 2131231304 to trim at
	 * 2131231314, in alphabetical order of name despite the shuffled declarations.
	 */
	public static final int imgly_icon_tool_sticker = 2131231310;
	public static final int imgly_icon_tool_adjust = 2131231304;
	public static final int imgly_icon_tool_frame = 2131231308;
	public static final int imgly_icon_tool_brush = 2131231305;
	public static final int imgly_icon_tool_transform = 2131231313;
	public static final int imgly_icon_tool_filters = 2131231306;
	public static final int imgly_icon_tool_text = 2131231311;
	public static final int imgly_icon_tool_text_design = 2131231312;
	public static final int imgly_icon_tool_focus = 2131231307;
	public static final int imgly_icon_tool_trim = 2131231314;
	public static final int imgly_icon_tool_overlay = 2131231309;

	public static final int imgly_icon_edit = 2131231142;
	public static final int imgly_icon_text_design_multiline = 2131231295;

	/**
	 * Counting multiline, padding_thumb and the masked and celebrate variants declared elsewhere,
	 * the seventeen icon_text_design names take one value each, from 2131231284 (blocks) to
	 * 2131231300 (watercolor).
	 */
	public static final int imgly_icon_text_design_equal_width = 2131231289;
	public static final int imgly_icon_text_design_equal_width_fat = 2131231290;
	public static final int imgly_icon_text_design_blocks_condensed = 2131231285;
	public static final int imgly_icon_text_design_blocks = 2131231284;
	public static final int imgly_icon_text_design_particles = 2131231297;
	public static final int imgly_icon_text_design_sunshine = 2131231299;
	public static final int imgly_icon_text_design_watercolor = 2131231300;
	public static final int imgly_icon_text_design_masked = 2131231291;
	public static final int imgly_icon_text_design_blocks_light = 2131231286;
	public static final int imgly_icon_text_design_rotated = 2131231298;

	public static final int imgly_icon_text_design_masked_badge = 2131231292;

	/**
	 * The ten equal_width background names are split across several places, but their values are
	 * contiguous and ordered by the two numbers in the name: background1_1 is 2131231565,
	 * background1_3 2131231567, background2_1 2131231568 and background4_3 2131231574.
	 */
	public static final int imgly_xib_image_text_design_equal_width_background4_1 = 2131231572;
	public static final int imgly_xib_image_text_design_equal_width_background4_2 = 2131231573;
	public static final int imgly_xib_image_text_design_equal_width_background4_3 = 2131231574;
	public static final int imgly_xib_image_text_design_equal_width_background3_1 = 2131231570;
	public static final int imgly_xib_image_text_design_equal_width_background3_2 = 2131231571;
	public static final int imgly_xib_image_text_design_equal_width_background1_1 = 2131231565;
	public static final int imgly_xib_image_text_design_equal_width_background1_2 = 2131231566;

	/**
	 * The text_design_asset names span 2131231498 (badge1) to 2131231524 (watercolor_03), with
	 * badges, banderole_small, black_background, celebrate, decorative, speech bubbles and
	 * watercolor following in that alphabetical order.
	 */
	public static final int imgly_text_design_asset_black_background = 2131231503;
	public static final int imgly_xib_image_text_design_equal_width_background2_2 = 2131231569;
	public static final int imgly_xib_image_text_design_equal_width_background2_1 = 2131231568;

	public static final int imgly_text_design_asset_watercolor_01 = 2131231522;
	public static final int imgly_xib_image_text_design_equal_width_background1_3 = 2131231567;
	public static final int imgly_text_design_asset_watercolor_02 = 2131231523;

	public static final int imgly_text_design_asset_watercolor_03 = 2131231524;

	public static final int imgly_text_design_asset_banderole_small = 2131231502;
	public static final int imgly_icon_text_design_celebrate = 2131231287;

	/**
	 * item_color_overlay at 2131231321 sits next to item_border at 2131231320, not next to the
	 * text design names around it.
	 */
	public static final int imgly_item_color_overlay = 2131231321;
	public static final int imgly_icon_text_design_celebrate_simple = 2131231288;

	public static final int imgly_text_design_asset_celebrate_01 = 2131231504;
	public static final int imgly_text_design_asset_celebrate_02 = 2131231505;
	public static final int imgly_text_design_asset_celebrate_03 = 2131231506;
	public static final int imgly_text_design_asset_celebrate_04 = 2131231507;
	public static final int imgly_text_design_asset_celebrate_05 = 2131231508;
	public static final int imgly_icon_text_design_masked_speech_bubble = 2131231293;
	public static final int imgly_text_design_asset_speech_bubble_small2 = 2131231521;
	public static final int imgly_icon_text_design_masked_speech_bubble_comic = 2131231294;
	/**
	 * speech_bubble3, 4 and 5 are 2131231517 to 2131231519, and the small variants follow at
	 * 2131231520 and 2131231521; this class declares no speech_bubble1 or speech_bubble2.
	 */
	public static final int imgly_text_design_asset_speech_bubble4 = 2131231518;
	public static final int imgly_text_design_asset_speech_bubble3 = 2131231517;
	public static final int imgly_text_design_asset_speech_bubble5 = 2131231519;
	public static final int imgly_text_design_asset_speech_bubble_small = 2131231520;

	/**
	 * Each group is declared in reverse order, but the ten circle particles run from 2131231535
	 * for 01 to 2131231544 for 10, so circle_N equals 2131231534 plus N.
	 */
	public static final int imgly_text_design_particle_circle_03 = 2131231537;
	public static final int imgly_text_design_particle_circle_02 = 2131231536;
	public static final int imgly_text_design_particle_circle_01 = 2131231535;
	public static final int imgly_text_design_particle_circle_06 = 2131231540;
	public static final int imgly_text_design_particle_circle_05 = 2131231539;
	public static final int imgly_text_design_particle_circle_04 = 2131231538;
	public static final int imgly_text_design_particle_circle_10 = 2131231544;
	public static final int imgly_text_design_particle_circle_09 = 2131231543;
	public static final int imgly_text_design_particle_circle_08 = 2131231542;
	public static final int imgly_text_design_particle_circle_07 = 2131231541;

	/**
	 * The triangle particles follow the same rule with base 2131231550: triangle_01 is 2131231551,
	 * and triangle_10, declared apart from the rest, is 2131231560.
	 */
	public static final int imgly_text_design_particle_triangle_06 = 2131231556;
	public static final int imgly_text_design_particle_triangle_05 = 2131231555;
	public static final int imgly_text_design_particle_triangle_04 = 2131231554;
	public static final int imgly_text_design_particle_triangle_03 = 2131231553;
	public static final int imgly_text_design_particle_triangle_02 = 2131231552;
	public static final int imgly_text_design_particle_triangle_01 = 2131231551;

	public static final int imgly_text_design_asset_badge2 = 2131231499;
	public static final int imgly_text_design_asset_badge1 = 2131231498;
	public static final int imgly_text_design_asset_badge4 = 2131231501;
	public static final int imgly_text_design_asset_badge3 = 2131231500;

	public static final int imgly_text_design_particle_triangle_09 = 2131231559;
	public static final int imgly_text_design_particle_triangle_08 = 2131231558;
	public static final int imgly_text_design_particle_triangle_07 = 2131231557;

	/**
	 * Brush particles come first in the particle range: brush_N is 2131231524 plus N, so brush_01
	 * is 2131231525 and brush_10 is 2131231534, ending just before circle_01.
	 */
	public static final int imgly_text_design_particle_brush_02 = 2131231526;
	public static final int imgly_text_design_particle_brush_01 = 2131231525;
	public static final int imgly_text_design_particle_brush_04 = 2131231528;
	public static final int imgly_text_design_particle_brush_03 = 2131231527;

	public static final int imgly_text_design_particle_triangle_10 = 2131231560;
	public static final int imgly_text_design_particle_brush_05 = 2131231529;

	public static final int imgly_text_design_particle_brush_08 = 2131231532;
	public static final int imgly_text_design_particle_brush_07 = 2131231531;
	public static final int imgly_text_design_particle_brush_06 = 2131231530;

	public static final int imgly_text_design_particle_brush_10 = 2131231534;
	public static final int imgly_text_design_particle_brush_09 = 2131231533;

	public static final int imgly_text_design_asset_decorative_02 = 2131231510;
	public static final int imgly_text_design_asset_decorative_01 = 2131231509;
	public static final int imgly_text_design_asset_decorative_04 = 2131231512;
	public static final int imgly_text_design_asset_decorative_03 = 2131231511;
	public static final int imgly_text_design_asset_decorative_06 = 2131231514;
	public static final int imgly_text_design_asset_decorative_05 = 2131231513;
	public static final int imgly_text_design_asset_decorative_08 = 2131231516;
	public static final int imgly_text_design_asset_decorative_07 = 2131231515;

	/**
	 * The six holders fill the gap between circle_10 (2131231544) and triangle_01 (2131231551),
	 * with holder_N being 2131231544 plus N.
	 */
	public static final int imgly_text_design_particle_holder_01 = 2131231545;
	public static final int imgly_text_design_particle_holder_02 = 2131231546;
	public static final int imgly_text_design_particle_holder_03 = 2131231547;
	public static final int imgly_text_design_particle_holder_04 = 2131231548;
	public static final int imgly_text_design_particle_holder_05 = 2131231549;
	public static final int imgly_text_design_particle_holder_06 = 2131231550;

	/**
	 * folder_overlay is 2131231323; its active and normal variants, declared further down, are
	 * 2131231324 and 2131231325.
	 */
	public static final int imgly_item_folder_overlay = 2131231323;

	/**
	 * The pipette and its mask are consecutive, 2131231334 and 2131231335, just below the list
	 * names that start at 2131231336.
	 */
	public static final int imgly_layer_element_color_pipette = 2131231334;
	public static final int imgly_layer_element_color_pipette_mask = 2131231335;

	/**
	 * Unlike the rest, the notification names carry no imgly prefix. Their values run from
	 * notification_action_background at 2131231589 to notify_panel_notification_icon_bg at
	 * 2131231600, with bg_low_pressed at 2131231593 between bg_low_normal and bg_normal.
	 */
	public static final int notification_bg_low_pressed = 2131231593;

	public static final int notification_icon_background = 2131231596;
	public static final int notification_template_icon_bg = 2131231597;
	public static final int notification_template_icon_low_bg = 2131231598;
	public static final int notification_tile_bg = 2131231599;
	public static final int notify_panel_notification_icon_bg = 2131231600;

	public static final int notification_action_background = 2131231589;

	public static final int notification_bg = 2131231590;
	public static final int notification_bg_low = 2131231591;
	public static final int notification_bg_low_normal = 2131231592;
	public static final int notification_bg_normal = 2131231594;
	public static final int notification_bg_normal_pressed = 2131231595;

	/**
	 * These three are far apart in value: 2131231066, 2131231084 and 2131231088.
	 */
	public static final int imgly_broken_or_missing_file = 2131231066;
	public static final int imgly_design_color_list_item = 2131231084;
	public static final int imgly_filter_preview_photo = 2131231088;

	public static final int imgly_icon_option_flip_horizontal_active = 2131231184;
	public static final int imgly_icon_option_flip_horizontal_normal = 2131231185;
	public static final int imgly_icon_option_flip_vertical_active = 2131231187;
	public static final int imgly_icon_option_flip_vertical_normal = 2131231188;

	/**
	 * undo_disabled (2131231316) and undo_enabled (2131231317) sit directly after undo at
	 * 2131231315, and the to_front pair likewise follows to_front at 2131231301. In both pairs
	 * disabled comes first in value, though enabled is declared first.
	 */
	public static final int imgly_icon_undo_enabled = 2131231317;
	public static final int imgly_icon_undo_disabled = 2131231316;
	public static final int imgly_icon_to_front_enabled = 2131231303;
	public static final int imgly_icon_to_front_disabled = 2131231302;

	public static final int imgly_design_color_list_item_active = 2131231085;
	public static final int imgly_design_color_list_item_normal = 2131231086;

	public static final int imgly_icon_option_rotate_left_active = 2131231224;
	public static final int imgly_icon_option_rotate_left_normal = 2131231225;

	public static final int imgly_item_folder_overlay_active = 2131231324;
	public static final int imgly_item_folder_overlay_normal = 2131231325;

	public static final int imgly_icon_color_picker = 2131231134;
	public static final int imgly_icon_color_selected = 2131231135;

	public static final int imgly_icon_photoroll = 2131231264;

	/**
	 * The selected overlay trio is not contiguous: the base is 2131231327 and active 2131231328,
	 * but normal is 2131231332, so no value may be computed from another by a fixed offset.
	 */
	public static final int imgly_item_selected_overlay_active = 2131231328;
	public static final int imgly_item_selected_overlay = 2131231327;
	public static final int imgly_item_selected_overlay_normal = 2131231332;

	/**
	 * item_select at 2131231326 lies between folder_overlay_normal (2131231325) and
	 * item_selected_overlay (2131231327).
	 */
	public static final int imgly_item_select = 2131231326;
	public static final int imgly_item_border = 2131231320;
	/**
	 * cancel (2131231133) and confirm (2131231136) are three apart, with color_picker and
	 * color_selected (2131231134 and 2131231135) between them.
	 */
	public static final int imgly_icon_confirm = 2131231136;
	public static final int imgly_icon_cancel = 2131231133;

	public static final int imgly_icon_undo = 2131231315;

	/**
	 * redo_disabled and redo_enabled follow redo (2131231265) at 2131231266 and 2131231267,
	 * mirroring the undo and to_front pairs.
	 */
	public static final int imgly_icon_redo_disabled = 2131231266;
	public static final int imgly_icon_redo_enabled = 2131231267;

	/**
	 * Values 2131231562 to 2131231564 follow the plain transparent_identity constant in
	 * alphabetical order of suffix: alpha_slider, color_item, image_bg.
	 */
	public static final int imgly_transparent_identity_image_bg = 2131231564;
	public static final int imgly_transparent_identity_alpha_slider = 2131231562;
	public static final int imgly_transparent_identity_color_item = 2131231563;

	/**
	 * add (2131231126) is one above headless_processing_icon (2131231125) and one below icon_back
	 * (2131231127), and delete (2131231140) sits just below download (2131231141).
	 */
	public static final int imgly_icon_add = 2131231126;
	public static final int imgly_icon_delete = 2131231140;
	public static final int imgly_icon_redo = 2131231265;
	public static final int imgly_icon_to_front = 2131231301;

}
