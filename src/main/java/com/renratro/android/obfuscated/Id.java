/*
 * Holds view ID constants as static int fields. Most are fixed literals. The last eight are copied
 * from fields of the app's R.id class, under names that differ from the fields they copy.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

public final class Id {
    /**
     * Literal values stay fixed here and do not follow the generated resource table if it is
     * rebuilt with other IDs.
     */
    public static final int acceptButton = 2131361803;
    public static final int actionBarTitleBox = 2131361850;
    public static final int action_container = 2131361858;
    public static final int action_divider = 2131361860;
    public static final int action_image = 2131361862;
    public static final int action_text = 2131361870;
    public static final int actions = 2131361874;
    public static final int agreeButton = 2131362090;
    public static final int async = 2131362114;
    public static final int blocking = 2131362131;
    public static final int bottom = 2131362135;
    public static final int cancelButton = 2131362169;
    public static final int chronometer = 2131362188;
    public static final int colorPicker = 2131362200;
    public static final int colorView = 2131362201;
    public static final int color_picker_alpha = 2131362202;
    public static final int color_picker_hue = 2131362203;
    public static final int color_picker_select = 2131362204;
    public static final int confirmCancelDialogId = 2131362228;
    public static final int confirmDialogId = 2131362229;
    public static final int disagreeButton = 2131362305;
    public static final int draggerThumb = 2131362314;
    public static final int editorImageView = 2131362319;
    public static final int editorTitle = 2131362320;
    public static final int end = 2131362331;
    public static final int forever = 2131362414;
    public static final int glGroundView = 2131362459;
    public static final int icon_group = 2131362484;
    public static final int image = 2131362488;
    public static final int imglyActionBar = 2131362490;
    public static final int info = 2131362491;
    public static final int italic = 2131362504;
    public static final int itemOptionIcon = 2131362505;
    public static final int item_touch_helper_previous_elevation = 2131362507;
    public static final int left = 2131362516;
    public static final int line1 = 2131362518;
    public static final int line3 = 2131362519;
    public static final int none = 2131362592;
    public static final int normal = 2131362593;
    /**
     * This name and the next differ only in style but have distinct values, so they refer to
     * different IDs.
     */
    public static final int notificationBackground = 2131362594;
    public static final int notification_background = 2131362595;
    public static final int notification_main_column = 2131362596;
    public static final int notification_main_column_container = 2131362597;
    public static final int optionBar = 2131362605;
    public static final int progress = 2131362656;
    public static final int progressBar = 2131362657;
    public static final int progressView = 2131362658;
    public static final int quickOptionList = 2131362665;
    public static final int right = 2131362673;
    public static final int right_icon = 2131362674;
    public static final int right_side = 2131362675;
    public static final int rootView = 2131362677;
    public static final int seekBarContainer = 2131362712;
    public static final int seekBarSlider = 2131362713;
    public static final int selected_overlay = 2131362717;
    public static final int selected_shuffle = 2131362718;
    public static final int spacer = 2131362788;
    public static final int start = 2131362799;
    public static final int tag_transition_group = 2131362841;
    public static final int tag_unhandled_key_event_manager = 2131362842;
    public static final int tag_unhandled_key_listeners = 2131362843;
    public static final int text = 2131362846;
    public static final int text2 = 2131362847;
    public static final int time = 2131362870;
    public static final int title = 2131362871;
    public static final int toolPanelContainer = 2131362875;
    public static final int top = 2131362880;
    /**
     * From here on, each constant takes its value from an R.id field and so tracks that field.
     * Each pair of names differs, so search by the R.id name when tracing where a view comes from.
     */
    public static final int aspectImage = R.id.gallery_shuffle_number_label;
    public static final int buttonHorizontalFlip = R.id.gallery_select_number_label;
    public static final int buttonRotateCCW = R.id.gallery_shuffle_label;
    public static final int contentHolder = R.id.h_shuffle_animator;
    /**
     * The short name icon holds the R.id.icon_frame value, not an R.id.icon value.
     */
    public static final int icon = R.id.icon_frame;
    public static final int label = R.id.label_or_count;
    public static final int optionList = R.id.optionsWrap;
    public static final int slider = R.id.seekBar;
}
