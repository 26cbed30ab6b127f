/*
 * Holds int constants whose values rise in the same order as their names sort, with gaps between
 * some neighbours and one unbroken run. Each is a public static final int set from a literal, so
 * the Java compiler copies the value into every class that reads it; editing a number here takes
 * effect elsewhere only after those classes are recompiled.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds2 {
    /**
     * The first four constants are not contiguous: 2131886081 to 2131886088 is a step of 7, then 2
     * to 2131886090, then 9 to 2131886099, so no index can be computed by adding to the first one.
     */
    public static final int PACKAGE__ly_img_android = 2131886081;
    public static final int PACKAGE__ly_img_android_pesdk_assets_sticker_emoticons = 2131886088;
    public static final int PACKAGE__ly_img_android_pesdk_backend_abstractUsticker = 2131886090;
    public static final int PACKAGE__ly_img_android_pesdk_backend_sticker = 2131886099;
    /**
     * After 2131886099 the next value jumps by 149 to 2131886248, and then by 327 to 2131886575 on
     * the following line.
     */
    public static final int app_name = 2131886248;
    /**
     * Three values in a row, 2131886575 through 2131886577, then a gap of 3 before 2131886580.
     */
    public static final int imgly_no_gallery_found = 2131886575;
    public static final int imgly_pesdk_license_path = 2131886576;
    public static final int imgly_pesdk_module_package = 2131886577;
    /**
     * This value sits 2 below the first sticker name constant, so it is not part of the run that
     * follows.
     */
    public static final int imgly_sticker_category_name_emoticons = 2131886580;
    /**
     * From here through the wrestler constant, 58 names take consecutive values 2131886582 to
     * 2131886639; for example the kiss constant is 2131886582 plus 27, which is 2131886609.
     */
    public static final int imgly_sticker_name_emoticons_alien = 2131886582;
    public static final int imgly_sticker_name_emoticons_angel = 2131886583;
    public static final int imgly_sticker_name_emoticons_angry = 2131886584;
    public static final int imgly_sticker_name_emoticons_anxious = 2131886585;
    public static final int imgly_sticker_name_emoticons_asleep = 2131886586;
    public static final int imgly_sticker_name_emoticons_attention = 2131886587;
    public static final int imgly_sticker_name_emoticons_baby_chicken = 2131886588;
    public static final int imgly_sticker_name_emoticons_batman = 2131886589;
    public static final int imgly_sticker_name_emoticons_beer = 2131886590;
    public static final int imgly_sticker_name_emoticons_blush = 2131886591;
    public static final int imgly_sticker_name_emoticons_boxer = 2131886592;
    public static final int imgly_sticker_name_emoticons_business = 2131886593;
    public static final int imgly_sticker_name_emoticons_chicken = 2131886594;
    public static final int imgly_sticker_name_emoticons_cool = 2131886595;
    public static final int imgly_sticker_name_emoticons_cry = 2131886596;
    public static final int imgly_sticker_name_emoticons_deceased = 2131886597;
    public static final int imgly_sticker_name_emoticons_devil = 2131886598;
    public static final int imgly_sticker_name_emoticons_duckface = 2131886599;
    public static final int imgly_sticker_name_emoticons_furious = 2131886600;
    public static final int imgly_sticker_name_emoticons_grin = 2131886601;
    public static final int imgly_sticker_name_emoticons_guitar = 2131886602;
    public static final int imgly_sticker_name_emoticons_harry_potter = 2131886603;
    public static final int imgly_sticker_name_emoticons_hippie = 2131886604;
    public static final int imgly_sticker_name_emoticons_hitman = 2131886605;
    public static final int imgly_sticker_name_emoticons_humourous = 2131886606;
    public static final int imgly_sticker_name_emoticons_idea = 2131886607;
    public static final int imgly_sticker_name_emoticons_impatient = 2131886608;
    public static final int imgly_sticker_name_emoticons_kiss = 2131886609;
    /**
     * Names that share a prefix still keep sort order, so kiss comes directly before kisses and
     * both keep the step of 1.
     */
    public static final int imgly_sticker_name_emoticons_kisses = 2131886610;
    public static final int imgly_sticker_name_emoticons_laugh = 2131886611;
    public static final int imgly_sticker_name_emoticons_loud_cry = 2131886612;
    public static final int imgly_sticker_name_emoticons_loving = 2131886613;
    public static final int imgly_sticker_name_emoticons_masked = 2131886614;
    public static final int imgly_sticker_name_emoticons_music = 2131886615;
    public static final int imgly_sticker_name_emoticons_nerd = 2131886616;
    public static final int imgly_sticker_name_emoticons_ninja = 2131886617;
    public static final int imgly_sticker_name_emoticons_not_speaking_to_you = 2131886618;
    public static final int imgly_sticker_name_emoticons_pig = 2131886619;
    public static final int imgly_sticker_name_emoticons_pumpkin = 2131886620;
    public static final int imgly_sticker_name_emoticons_question = 2131886621;
    public static final int imgly_sticker_name_emoticons_rabbit = 2131886622;
    public static final int imgly_sticker_name_emoticons_sad = 2131886623;
    public static final int imgly_sticker_name_emoticons_sick = 2131886624;
    public static final int imgly_sticker_name_emoticons_skateboard = 2131886625;
    public static final int imgly_sticker_name_emoticons_skull = 2131886626;
    public static final int imgly_sticker_name_emoticons_sleepy = 2131886627;
    public static final int imgly_sticker_name_emoticons_smile = 2131886628;
    public static final int imgly_sticker_name_emoticons_smoking = 2131886629;
    public static final int imgly_sticker_name_emoticons_sobbing = 2131886630;
    public static final int imgly_sticker_name_emoticons_star = 2131886631;
    public static final int imgly_sticker_name_emoticons_steaming_furious = 2131886632;
    public static final int imgly_sticker_name_emoticons_sunbathing = 2131886633;
    public static final int imgly_sticker_name_emoticons_tired = 2131886634;
    public static final int imgly_sticker_name_emoticons_tongue_out_wink = 2131886635;
    public static final int imgly_sticker_name_emoticons_wave = 2131886636;
    public static final int imgly_sticker_name_emoticons_wide_grin = 2131886637;
    public static final int imgly_sticker_name_emoticons_wink = 2131886638;
    /**
     * Last value of the consecutive run; 639 minus 582 is 57, which with the starting value gives
     * the count of 58.
     */
    public static final int imgly_sticker_name_emoticons_wrestler = 2131886639;
    /**
     * The run ends here: the next value skips 21 to 2131886660, and 2131886661 follows it
     * directly.
     */
    public static final int imgly_unknown_source_from_gallery = 2131886660;
    public static final int imgly_vesdk_license_path = 2131886661;
    /**
     * The largest value, 599 past 2131886661, so it is far from the others and outside every run
     * above.
     */
    public static final int status_bar_notification_info_overflow = 2131887260;
}
