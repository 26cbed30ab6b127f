/*
 * Holds int constants under names of list items, panels, widgets, popups and notification
 * templates; the class is final and has only static fields, so it serves purely as a constant
 * holder. Each value is a fixed literal rather than a lookup, so any code reading one gets exactly
 * the number written here.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds {

  /**
   * These are compile-time constants, so Java inlines each value into every class that reads it;
   * changing one takes effect only after those classes are recompiled.
   */
  public static final int imgly_list_item_tool = 0x7f0d00c4;

  public static final int imgly_panel_tool_menu = 0x7f0d00ce;

  public static final int imgly_panel_tool_text = 0x7f0d00d2;

  public static final int imgly_panel_tool_font = 0x7f0d00cb;

  public static final int imgly_widget_actionbar = 0x7f0d00db;

  public static final int imgly_widget_actionbar_title = 0x7f0d00dc;

  public static final int imgly_list_item_font_big = 0x7f0d00b8;

  public static final int imgly_list_item_folder = 0x7f0d00b6;

  public static final int imgly_activity_photo_editor = 0x7f0d00ac;

  public static final int imgly_design_color_item = 0x7f0d00ad;

  public static final int imgly_panel_tool_text_design = 0x7f0d00d3;

  public static final int imgly_popup_confirm_dialog = 0x7f0d00d9;

  public static final int imgly_list_item_option = 0x7f0d00bb;

  public static final int imgly_list_item_text_design = 0x7f0d00c3;

  public static final int imgly_list_item_font = 0x7f0d00b7;

  public static final int imgly_list_item_space = 0x7f0d00bf;

  public static final int imgly_list_item_quick_option = 0x7f0d00be;

  public static final int imgly_popup_error_dialog = 0x7f0d00da;

  public static final int imgly_popup_activity_spinner = 0x7f0d00d7;

  /**
   * The notification template constants follow the same pattern as the fields above and are kept
   * in the same holder.
   */
  public static final int notification_template_part_time = 0x7f0d010c;

  public static final int notification_template_part_chronometer = 0x7f0d010b;

  public static final int notification_action_tombstone = 0x7f0d00ff;

  public static final int notification_action = 0x7f0d00fe;

  public static final int imgly_list_item_color = 0x7f0d00af;

  public static final int notification_template_custom_big = 0x7f0d0106;

  public static final int imgly_widget_slider = 0x7f0d00de;

  public static final int notification_template_icon_group = 0x7f0d0107;

  public static final int imgly_panel_tool_color = 0x7f0d00c8;

  public static final int imgly_option_list = 0x7f0d00c5;

  public static final int imgly_panel_tool_text_option = 0x7f0d00d5;

  public static final int imgly_list_item_color_pipette = 0x7f0d00b0;

  public static final int imgly_panel_tool_text_design_option = 0x7f0d00d4;

  public static final int imgly_widget_color_picker = 0x7f0d00dd;

  public static final int imgly_empty_array = 0x7f03000f;
}
