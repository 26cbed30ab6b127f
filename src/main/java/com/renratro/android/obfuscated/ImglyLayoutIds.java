/*
 * Holds int constants for layout names, some set in their declarations and the rest, as blank
 * finals, assigned once in the static block; in declaration order the values rise from 2131558572
 * to 2131558668.
 */
package com.renratro.android.obfuscated;

public final class ImglyLayoutIds {
	public static final int imgly_activity_photo_editor = 2131558572;
	/**
	 * Blank final: not a constant expression, so it cannot be a switch case label, and callers
	 * read it from the class at run time instead of having the value copied in; the static block
	 * gives it 2131558575.
	 */
	public static final int imgly_list_item_color;
	public static final int imgly_list_item_color_pipette;
	public static final int imgly_list_item_folder;
	public static final int imgly_list_item_option;
	public static final int imgly_list_item_quick_option;
	public static final int imgly_list_item_space;
	public static final int imgly_list_item_tool;
	public static final int imgly_option_list = 2131558597;
	public static final int imgly_panel_tool_color;
	public static final int imgly_panel_tool_menu = 2131558606;
	public static final int imgly_popup_activity_spinner;
	public static final int imgly_popup_confirm_dialog;
	public static final int imgly_popup_error_dialog;
	public static final int imgly_widget_actionbar;
	public static final int imgly_widget_actionbar_title;
	public static final int imgly_widget_color_picker;
	public static final int imgly_widget_slider;
	public static final int notification_action = 2131558654;
	public static final int notification_action_tombstone = 2131558655;
	public static final int notification_template_custom_big = 2131558662;
	public static final int notification_template_icon_group = 2131558663;
	public static final int notification_template_part_chronometer = 2131558667;
	public static final int notification_template_part_time = 2131558668;

	static {
		// Assigns all 15 blank finals, each exactly once as definite assignment requires;
		// imgly_widget_actionbar through imgly_widget_slider take the unbroken run 2131558619 to
		// 2131558622, right after imgly_popup_error_dialog at 2131558618.
		imgly_list_item_color = 2131558575;
		imgly_list_item_color_pipette = 2131558576;
		imgly_list_item_folder = 2131558582;
		imgly_list_item_option = 2131558587;
		imgly_list_item_quick_option = 2131558590;
		imgly_list_item_space = 2131558591;
		imgly_list_item_tool = 2131558596;
		imgly_panel_tool_color = 2131558600;
		imgly_popup_activity_spinner = 2131558615;
		imgly_popup_confirm_dialog = 2131558617;
		imgly_popup_error_dialog = 2131558618;
		imgly_widget_actionbar = 2131558619;
		imgly_widget_actionbar_title = 2131558620;
		imgly_widget_color_picker = 2131558621;
		imgly_widget_slider = 2131558622;
	}
}
