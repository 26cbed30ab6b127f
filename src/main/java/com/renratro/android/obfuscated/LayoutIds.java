/*
 * Holds public int constants named like Android layout resources, initialized in three ways. Most
 * take a literal and are compile-time constants copied into each reading class. Four copy
 * same-named fields of R.layout, and four are blank finals set in the static initializer at the
 * end. The blank finals are not constant expressions; whether the R.layout-sourced ones are
 * depends on how R declares those fields.
 */
package com.renratro.android.obfuscated;

public final class LayoutIds {
    public static final int imgly_activity_photo_editor = 2131558572;
    /**
     * Blank final, assigned 2131558574 in the static block, between the literal values 2131558572
     * and 2131558575 of its neighbours.
     */
    public static final int imgly_list_item_blend_mode;
    public static final int imgly_list_item_color = 2131558575;
    public static final int imgly_list_item_color_pipette = 2131558576;
    /**
     * Takes its value from R.layout.imgly_list_item_filter rather than from a literal written
     * here, so it always equals whatever that field holds.
     */
    public static final int imgly_list_item_filter = R.layout.imgly_list_item_filter;
    public static final int imgly_list_item_folder = 2131558582;
    public static final int imgly_list_item_option = 2131558587;
    /**
     * This and the next field are blank finals, given 2131558588 and 2131558589 in the static
     * block, between 2131558587 above and 2131558590 below.
     */
    public static final int imgly_list_item_overlay;
    public static final int imgly_list_item_overlay_thumbnail;
    public static final int imgly_list_item_quick_option = 2131558590;
    public static final int imgly_list_item_space = 2131558591;
    public static final int imgly_list_item_tool = 2131558596;
    public static final int imgly_option_list = 2131558597;
    /**
     * Like the filter list item, this, filter, focus and transform panels read their values from
     * R.layout fields.
     */
    public static final int imgly_panel_tool_adjust = R.layout.imgly_panel_tool_adjust;
    public static final int imgly_panel_tool_color = 2131558600;
    public static final int imgly_panel_tool_filter = R.layout.imgly_panel_tool_filter;
    public static final int imgly_panel_tool_focus = R.layout.imgly_panel_tool_focus;
    public static final int imgly_panel_tool_menu = 2131558606;
    /**
     * Blank final, assigned 2131558607 in the static block, one above the menu panel's 2131558606.
     */
    public static final int imgly_panel_tool_overlay;
    public static final int imgly_panel_tool_transform = R.layout.imgly_panel_tool_transform;
    public static final int imgly_popup_activity_spinner = 2131558615;
    public static final int imgly_popup_confirm_dialog = 2131558617;
    public static final int imgly_popup_error_dialog = 2131558618;
    public static final int imgly_widget_actionbar = 2131558619;
    public static final int imgly_widget_actionbar_title = 2131558620;
    public static final int imgly_widget_color_picker = 2131558621;
    public static final int imgly_widget_slider = 2131558622;
    /**
     * The notification layouts have the highest values here, starting at 2131558654.
     */
    public static final int notification_action = 2131558654;
    public static final int notification_action_tombstone = 2131558655;
    public static final int notification_template_custom_big = 2131558662;
    public static final int notification_template_icon_group = 2131558663;
    public static final int notification_template_part_chronometer = 2131558667;
    public static final int notification_template_part_time = 2131558668;

    static {
        // Supplies the only assignment for each of the four blank finals, once, during class
        // initialization.
        imgly_list_item_blend_mode = 2131558574;
        imgly_list_item_overlay = 2131558588;
        imgly_list_item_overlay_thumbnail = 2131558589;
        imgly_panel_tool_overlay = 2131558607;
    }
}
