/*
 * Holds int constants named after layouts, one field per name, for other code to look up. Most get
 * their value inline; two are assigned in the static block at the end.
 */
package com.renratro.android.obfuscated;

public final class LayoutIds2 {
    public static final int imgly_activity_photo_editor = 2131558572;
    public static final int imgly_list_item_color = 2131558575;
    public static final int imgly_list_item_color_pipette = 2131558576;
    public static final int imgly_list_item_folder = 2131558582;
    /**
     * This field has no initializer and is set in the static block. Unlike the inline fields, it
     * is therefore not a compile-time constant: callers read its value at run time rather than
     * having it copied in at compile time, and it cannot be used as a switch case label.
     */
    public static final int imgly_list_item_option;
    public static final int imgly_list_item_quick_option = 2131558590;
    public static final int imgly_list_item_space = 2131558591;
    public static final int imgly_list_item_tool = 2131558596;
    public static final int imgly_option_list = 2131558597;
    public static final int imgly_panel_tool_brush;
    public static final int imgly_panel_tool_color = 2131558600;
    public static final int imgly_panel_tool_menu = 2131558606;
    public static final int imgly_popup_activity_spinner = 2131558615;
    public static final int imgly_popup_brush_preview = 2131558616;
    public static final int imgly_popup_confirm_dialog = 2131558617;
    public static final int imgly_popup_error_dialog = 2131558618;
    public static final int imgly_widget_actionbar = 2131558619;
    public static final int imgly_widget_actionbar_title = 2131558620;
    public static final int imgly_widget_color_picker = 2131558621;
    public static final int imgly_widget_slider = 2131558622;
    public static final int notification_action = 2131558654;
    public static final int notification_action_tombstone = 2131558655;
    public static final int notification_template_custom_big = 2131558662;
    public static final int notification_template_icon_group = 2131558663;
    public static final int notification_template_part_chronometer = 2131558667;
    public static final int notification_template_part_time = 2131558668;

    static {
        // This runs once, when the class is initialized. Each blank final field above must be
        // assigned exactly once here, or the class does not compile.
        imgly_list_item_option = 2131558587;
        imgly_panel_tool_brush = 2131558599;
    }
}
