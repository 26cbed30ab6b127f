/*
 * Maps view names to int constants so code can refer to views by name. Most entries are
 * compile-time constants set where they are declared. Six are blank finals that the static block
 * fills in once, when the class is first initialized. The class is final and holds only static
 * final fields, so nothing in it changes after initialization.
 */
package com.renratro.android.obfuscated;

/**
 * Holds the resource ids of views.
 */
public final class ViewIds
{
  /**
   * These six are final but have no value here, so they are not constant expressions. javac cannot
   * copy them into the classes that use them, and each read loads the field at run time. They also
   * cannot serve as case labels in a switch.
   */
  public static final int cancel_button;
  public static final int com_facebook_device_auth_instructions;
  public static final int com_facebook_fragment_container;
  public static final int com_facebook_login_fragment_progress_bar;
  public static final int confirmation_code;
  /**
   * progress_bar holds a different value from progress_circular and progress_horizontal further
   * down.
   */
  public static final int progress_bar;

  /**
   * From here on each field is set with an int literal, which makes it a constant variable. javac
   * copies its value into the bytecode of any class that reads it, so a changed value reaches
   * those classes only when they are recompiled too.
   */
  public static final int accessibility_action_clickable_span = 2131361804;
  public static final int accessibility_custom_action_0 = 2131361805;
  public static final int accessibility_custom_action_1 = 2131361806;
  /**
   * Names are ordered as plain strings, not by their trailing number. So _10 through _19 come
   * between _1 and _2, and _3 follows _29.
   */
  public static final int accessibility_custom_action_10 = 2131361807;
  public static final int accessibility_custom_action_11 = 2131361808;
  public static final int accessibility_custom_action_12 = 2131361809;
  public static final int accessibility_custom_action_13 = 2131361810;
  public static final int accessibility_custom_action_14 = 2131361811;
  public static final int accessibility_custom_action_15 = 2131361812;
  public static final int accessibility_custom_action_16 = 2131361813;
  public static final int accessibility_custom_action_17 = 2131361814;
  public static final int accessibility_custom_action_18 = 2131361815;
  public static final int accessibility_custom_action_19 = 2131361816;
  public static final int accessibility_custom_action_2 = 2131361817;
  public static final int accessibility_custom_action_20 = 2131361818;
  public static final int accessibility_custom_action_21 = 2131361819;
  public static final int accessibility_custom_action_22 = 2131361820;
  public static final int accessibility_custom_action_23 = 2131361821;
  public static final int accessibility_custom_action_24 = 2131361822;
  public static final int accessibility_custom_action_25 = 2131361823;
  public static final int accessibility_custom_action_26 = 2131361824;
  public static final int accessibility_custom_action_27 = 2131361825;
  public static final int accessibility_custom_action_28 = 2131361826;
  public static final int accessibility_custom_action_29 = 2131361827;
  public static final int accessibility_custom_action_3 = 2131361828;
  public static final int accessibility_custom_action_30 = 2131361829;
  public static final int accessibility_custom_action_31 = 2131361830;
  public static final int accessibility_custom_action_4 = 2131361831;
  public static final int accessibility_custom_action_5 = 2131361832;
  public static final int accessibility_custom_action_6 = 2131361833;
  public static final int accessibility_custom_action_7 = 2131361834;
  public static final int accessibility_custom_action_8 = 2131361835;
  public static final int accessibility_custom_action_9 = 2131361836;
  /**
   * Values are not consecutive here: there is a gap between the previous entry and this one. The
   * value of a new name therefore cannot be worked out from its neighbours.
   */
  public static final int action0 = 2131361849;
  public static final int action_bar = 2131361851;
  public static final int action_bar_activity_content = 2131361852;
  public static final int action_bar_container = 2131361853;
  public static final int action_bar_root = 2131361854;
  public static final int action_bar_spinner = 2131361855;
  public static final int action_bar_subtitle = 2131361856;
  public static final int action_bar_title = 2131361857;
  public static final int action_container = 2131361858;
  public static final int action_context_bar = 2131361859;
  public static final int action_divider = 2131361860;
  public static final int action_image = 2131361862;
  public static final int action_menu_divider = 2131361864;
  public static final int action_menu_presenter = 2131361865;
  public static final int action_mode_bar = 2131361866;
  public static final int action_mode_bar_stub = 2131361867;
  public static final int action_mode_close_button = 2131361868;
  public static final int action_text = 2131361870;
  public static final int actions = 2131361874;
  public static final int activity_chooser_view_content = 2131361893;
  /**
   * Code that compares a view id with these fields relies on each value being distinct. If two
   * names shared a value, checks against either name would match the same view.
   */
  public static final int add = 2131362087;
  public static final int alertTitle = 2131362100;
  public static final int async = 2131362114;
  public static final int blocking = 2131362131;
  public static final int bottom = 2131362135;
  public static final int box_count = 2131362142;
  public static final int browser_actions_header_text = 2131362144;
  public static final int browser_actions_menu_item_icon = 2131362145;
  public static final int browser_actions_menu_item_text = 2131362146;
  public static final int browser_actions_menu_items = 2131362147;
  public static final int browser_actions_menu_view = 2131362148;
  public static final int button = 2131362153;
  public static final int buttonPanel = 2131362155;
  public static final int cancel_action = 2131362171;
  public static final int center = 2131362181;
  public static final int checkbox = 2131362184;
  public static final int checked = 2131362185;
  public static final int chronometer = 2131362188;
  /**
   * The com_facebook_ names are split across both groups: four are blank finals set in the static
   * block, and these two are constants.
   */
  public static final int com_facebook_smart_instructions_0 = 2131362210;
  public static final int com_facebook_smart_instructions_or = 2131362211;
  public static final int content = 2131362237;
  public static final int contentPanel = 2131362239;
  public static final int custom = 2131362245;
  public static final int customPanel = 2131362246;
  public static final int decor_content_parent = 2131362270;
  public static final int default_activity_button = 2131362271;
  public static final int dialog_button = 2131362291;
  public static final int edit_query = 2131362317;
  public static final int end = 2131362331;
  public static final int end_padder = 2131362332;
  public static final int expand_activities_button = 2131362343;
  public static final int expanded_menu = 2131362345;
  public static final int forever = 2131362414;
  public static final int group_divider = 2131362463;
  public static final int home = 2131362475;
  public static final int icon = 2131362483;
  public static final int icon_group = 2131362484;
  public static final int image = 2131362488;
  public static final int info = 2131362491;
  public static final int inline = 2131362497;
  public static final int italic = 2131362504;
  public static final int left = 2131362516;
  public static final int line1 = 2131362518;
  public static final int line3 = 2131362519;
  public static final int listMode = 2131362520;
  public static final int list_item = 2131362521;
  public static final int media_actions = 2131362537;
  public static final int message = 2131362545;
  public static final int multiply = 2131362583;
  public static final int none = 2131362592;
  public static final int normal = 2131362593;
  public static final int notification_background = 2131362595;
  public static final int notification_main_column = 2131362596;
  public static final int notification_main_column_container = 2131362597;
  public static final int off = 2131362598;
  public static final int on = 2131362599;
  public static final int open_graph = 2131362601;
  public static final int page = 2131362630;
  public static final int parentPanel = 2131362632;
  public static final int progress_circular = 2131362661;
  public static final int progress_horizontal = 2131362662;
  public static final int radio = 2131362666;
  public static final int right = 2131362673;
  public static final int right_icon = 2131362674;
  public static final int right_side = 2131362675;
  public static final int screen = 2131362689;
  public static final int scrollIndicatorDown = 2131362691;
  public static final int scrollIndicatorUp = 2131362692;
  public static final int scrollView = 2131362693;
  public static final int search_badge = 2131362695;
  public static final int search_bar = 2131362696;
  public static final int search_button = 2131362698;
  public static final int search_close_btn = 2131362699;
  public static final int search_edit_frame = 2131362701;
  public static final int search_go_btn = 2131362702;
  public static final int search_mag_icon = 2131362703;
  public static final int search_plate = 2131362704;
  public static final int search_src_text = 2131362705;
  public static final int search_voice_btn = 2131362707;
  public static final int select_dialog_listview = 2131362715;
  public static final int shortcut = 2131362750;
  public static final int spacer = 2131362788;
  public static final int split_action_bar = 2131362790;
  public static final int src_atop = 2131362791;
  public static final int src_in = 2131362792;
  public static final int src_over = 2131362793;
  public static final int standard = 2131362798;
  public static final int start = 2131362799;
  public static final int status_bar_latest_event_content = 2131362800;
  public static final int submenuarrow = 2131362810;
  public static final int submit_area = 2131362811;
  public static final int tabMode = 2131362835;
  public static final int tag_accessibility_actions = 2131362836;
  public static final int tag_accessibility_clickable_spans = 2131362837;
  public static final int tag_accessibility_heading = 2131362838;
  public static final int tag_accessibility_pane_title = 2131362839;
  public static final int tag_screen_reader_focusable = 2131362840;
  public static final int tag_transition_group = 2131362841;
  public static final int tag_unhandled_key_event_manager = 2131362842;
  public static final int tag_unhandled_key_listeners = 2131362843;
  public static final int text = 2131362846;
  public static final int text2 = 2131362847;
  public static final int textSpacerNoButtons = 2131362850;
  public static final int textSpacerNoTitle = 2131362851;
  public static final int time = 2131362870;
  public static final int title = 2131362871;
  public static final int titleDividerNoCustom = 2131362872;
  public static final int title_template = 2131362874;
  public static final int top = 2131362880;
  public static final int topPanel = 2131362881;
  public static final int unchecked = 2131362890;
  public static final int uniform = 2131362891;
  public static final int unknown = 2131362893;
  public static final int up = 2131362895;
  /**
   * This ends the constant list. The blank finals declared at the top get their values only in the
   * static block that follows.
   */
  public static final int wrap_content = 2131362954;

  static {
    // Runs once, when the class is initialized. The first read of any of the six blank finals
    // triggers it, while reads of the constant fields above are inlined and do not. Java requires
    // each blank final to be assigned here exactly once, so leaving one out is a compile error.
    cancel_button = 2131362172;
    com_facebook_device_auth_instructions = 2131362207;
    com_facebook_fragment_container = 2131362208;
    com_facebook_login_fragment_progress_bar = 2131362209;
    confirmation_code = 2131362231;
    // The order of these assignments has no effect, since no field is read while the class
    // initializes.
    progress_bar = 2131362659;
  }
}
