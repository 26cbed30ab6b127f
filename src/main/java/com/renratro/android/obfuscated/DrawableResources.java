/*
 * Holds fixed int identifiers for drawable resources so other code can refer to each drawable by
 * name. Most fields get their value at declaration; the rest are blank finals assigned in the
 * static block.
 */
package com.renratro.android.obfuscated;

/**
 * Application generated resource IDs.
 */
public final class DrawableResources
{
	/**
	 * Initialized at declaration, so this is a compile-time constant. The compiler copies the
	 * value into classes that read it, so changing it needs those classes recompiled to take
	 * effect.
	 */
	public static final int common_full_open_on_phone=0x7f080093;

	public static final int common_google_signin_btn_icon_dark=0x7f080094;

	public static final int common_google_signin_btn_icon_dark_focused=0x7f080095;

	public static final int common_google_signin_btn_icon_dark_normal=0x7f080096;

	public static final int common_google_signin_btn_icon_dark_normal_background=0x7f080097;

	public static final int common_google_signin_btn_icon_disabled=0x7f080098;

	public static final int common_google_signin_btn_icon_light=0x7f080099;

	public static final int common_google_signin_btn_icon_light_focused=0x7f08009a;

	public static final int common_google_signin_btn_icon_light_normal=0x7f08009b;

	public static final int common_google_signin_btn_icon_light_normal_background=0x7f08009c;

	public static final int common_google_signin_btn_text_dark=0x7f08009d;

	public static final int common_google_signin_btn_text_dark_focused=0x7f08009e;

	public static final int common_google_signin_btn_text_dark_normal=0x7f08009f;

	public static final int common_google_signin_btn_text_dark_normal_background=0x7f0800a0;

	public static final int common_google_signin_btn_text_disabled=0x7f0800a1;

	public static final int common_google_signin_btn_text_light=0x7f0800a2;

	public static final int common_google_signin_btn_text_light_focused=0x7f0800a3;

	public static final int common_google_signin_btn_text_light_normal=0x7f0800a4;

	public static final int common_google_signin_btn_text_light_normal_background=0x7f0800a5;

	/**
	 * Assigned in the static block instead of here, so this is not a constant expression. Its
	 * value is read at run time after class initialization, and it cannot serve as a switch case
	 * label.
	 */
	public static final int default_thumbnail;

	public static final int googleg_disabled_color_18=0x7f0800b7;

	public static final int googleg_standard_color_18=0x7f0800b8;

	public static final int ic_launcher=0x7f080109;

	public static final int notification_action_background=0x7f080365;

	public static final int notification_bg=0x7f080366;

	public static final int notification_bg_low=0x7f080367;

	public static final int notification_bg_low_normal=0x7f080368;

	public static final int notification_bg_low_pressed=0x7f080369;

	public static final int notification_bg_normal=0x7f08036a;

	public static final int notification_bg_normal_pressed=0x7f08036b;

	public static final int notification_icon_background=0x7f08036c;

	public static final int notification_template_icon_bg=0x7f08036d;

	public static final int notification_template_icon_low_bg=0x7f08036e;

	public static final int notification_tile_bg=0x7f08036f;

	public static final int notify_panel_notification_icon_bg=0x7f080370;

	public static final int sync_notification_in_progress;

	public static final int sync_notification_low_battery;

	public static final int sync_notification_low_cloud_storage;

	public static final int sync_notification_low_storage;

	public static final int sync_notification_no_network;

	public static final int sync_notification_no_wifi;

	public static final int sync_notification_success;

	/**
	 * Runs once when the class is initialized, before any of these fields can be read. Java
	 * requires each blank final above to be assigned exactly once here, or compilation fails.
	 */
	static
	{
		default_thumbnail=0x7f0800a7;
		sync_notification_in_progress=0x7f080380;
		sync_notification_low_battery=0x7f080381;
		sync_notification_low_cloud_storage=0x7f080382;
		sync_notification_low_storage=0x7f080383;
		sync_notification_no_network=0x7f080384;
		sync_notification_no_wifi=0x7f080385;
		sync_notification_success=0x7f080386;
	}
}
