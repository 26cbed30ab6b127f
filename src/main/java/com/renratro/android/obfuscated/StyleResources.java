/*
 * Maps underscore-separated hierarchical names to fixed int identifiers, so callers can refer to
 * each entry by a symbolic name instead of a raw number. The class has no behaviour and no mutable
 * state: every member is a public static final int. All but one are compile-time constants, which
 * the Java compiler copies into any class that reads them. The one exception gets its value in the
 * static initializer at the end, so reading it forces this class to load and initialize, while
 * reading any other field does not. Values rise strictly in declaration order, so no two names
 * share a number, but the later groups leave gaps in the sequence.
 */
package com.renratro.android.obfuscated;

/**
 * The class is final and holds only static fields, so nothing here needs an instance. No
 * constructor is declared, so the compiler supplies the default one.
 */
public final class StyleResources {

    /**
     * Starts a contiguous run of 220 fields that ends with the TopActionBar_NoFullscreen theme
     * field. The field declared n places after this one, counting from zero, holds 2131951971 + n.
     * For example, the Editor field is 25 places on, so it holds 2131951971 + 25 = 2131951996. The
     * last field of the run is 219 places on and holds 2131952190.
     */
    public static final int Imgly = 2131951971;

    public static final int Imgly_PESDK = 2131951972;

    public static final int Imgly_PESDK_Button = 2131951973;

    /**
     * The Camera group spans 2131951974 through 2131951995, which is 22 fields. Nesting such as
     * CameraPreview_Focus under CameraPreview exists only in the names. A child's value is just
     * its slot in the sorted run and is not computed from its parent's value, so code must not
     * derive one from the other.
     */
    public static final int Imgly_PESDK_Camera = 2131951974;

    public static final int Imgly_PESDK_Camera_CameraPreview = 2131951975;

    public static final int Imgly_PESDK_Camera_CameraPreview_Focus = 2131951976;

    public static final int Imgly_PESDK_Camera_CameraPreview_Surface = 2131951977;

    public static final int Imgly_PESDK_Camera_UI = 2131951978;

    public static final int Imgly_PESDK_Camera_UI_Footer = 2131951979;

    /**
     * The three footer buttons that follow hold 2131951981, 2131951982 and 2131951983, one above
     * another in declaration order. Adjacency in value reflects only adjacency in this list.
     */
    public static final int Imgly_PESDK_Camera_UI_Footer_Button = 2131951980;

    public static final int Imgly_PESDK_Camera_UI_Footer_Button_FilterButton = 2131951981;

    public static final int Imgly_PESDK_Camera_UI_Footer_Button_GalleryButton = 2131951982;

    public static final int Imgly_PESDK_Camera_UI_Footer_Button_ShutterButton = 2131951983;

    public static final int Imgly_PESDK_Camera_UI_Footer_Container = 2131951984;

    public static final int Imgly_PESDK_Camera_UI_Footer_ExpandableContainer = 2131951985;

    public static final int Imgly_PESDK_Camera_UI_Footer_ExpandableContainer_FilterList = 2131951986;

    /**
     * This footer SeekSlider and its Transparent variant hold 2131951987 and 2131951988. Fields
     * with the same trailing name elsewhere, such as the top-level SeekSlider at 2131952162 and
     * the Widget one at 2131952177, are separate identifiers, so the full name must be used when
     * looking one up.
     */
    public static final int Imgly_PESDK_Camera_UI_Footer_SeekSlider = 2131951987;

    public static final int Imgly_PESDK_Camera_UI_Footer_SeekSlider_Transparent = 2131951988;

    public static final int Imgly_PESDK_Camera_UI_Header = 2131951989;

    public static final int Imgly_PESDK_Camera_UI_Header_Button = 2131951990;

    public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton = 2131951991;

    public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton_Icon = 2131951992;

    public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton_Label = 2131951993;

    public static final int Imgly_PESDK_Camera_UI_Header_Button_HDRButton = 2131951994;

    public static final int Imgly_PESDK_Camera_UI_Header_Button_SwitchCameraButton = 2131951995;

    /**
     * The Editor group starts here at 2131951996 and runs through the Popup_Progress_Value field
     * at 2131952161, which is 166 consecutive values.
     */
    public static final int Imgly_PESDK_Editor = 2131951996;

    public static final int Imgly_PESDK_Editor_Activity = 2131951997;

    public static final int Imgly_PESDK_Editor_Activity_ActionBar = 2131951998;

    public static final int Imgly_PESDK_Editor_Activity_ActionBar_BottomActionBar = 2131951999;

    public static final int Imgly_PESDK_Editor_Activity_ActionBar_TopActionBar = 2131952000;

    public static final int Imgly_PESDK_Editor_Activity_Preview = 2131952001;

    public static final int Imgly_PESDK_Editor_Activity_Preview_BottomActionBar = 2131952002;

    public static final int Imgly_PESDK_Editor_Activity_Preview_TopActionBar = 2131952003;

    public static final int Imgly_PESDK_Editor_Activity_Progress = 2131952004;

    public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer = 2131952005;

    public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer_BottomActionBar = 2131952006;

    public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer_TopActionBar = 2131952007;

    /**
     * The Panel subgroup covers 2131952008 through the default_OptionContainer field at 2131952134
     * + 1 = 2131952135, which is 128 fields. As a worked check, Panel_Text is 125 places after the
     * first field of the file, giving 2131951971 + 125 = 2131952096, matching its literal.
     */
    public static final int Imgly_PESDK_Editor_Panel = 2131952008;

    public static final int Imgly_PESDK_Editor_Panel_Adjust = 2131952009;

    public static final int Imgly_PESDK_Editor_Panel_Adjust_SeekSlider = 2131952010;

    public static final int Imgly_PESDK_Editor_Panel_Adjust_SmallOptionList = 2131952011;

    public static final int Imgly_PESDK_Editor_Panel_Brush = 2131952012;

    public static final int Imgly_PESDK_Editor_Panel_Brush_SeekSlider = 2131952013;

    public static final int Imgly_PESDK_Editor_Panel_Brush_SmallOptionList = 2131952014;

    public static final int Imgly_PESDK_Editor_Panel_Color = 2131952015;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem = 2131952016;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_Background = 2131952017;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_Icon = 2131952018;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_SelectOverlay = 2131952019;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPicker = 2131952020;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem = 2131952021;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem_Border = 2131952022;

    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem_Icon = 2131952023;

    public static final int Imgly_PESDK_Editor_Panel_Filter = 2131952024;

    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem = 2131952025;

    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Border = 2131952026;

    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Icon = 2131952027;

    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Label = 2131952028;

    public static final int Imgly_PESDK_Editor_Panel_Filter_SeekSlider = 2131952029;

    public static final int Imgly_PESDK_Editor_Panel_Focus = 2131952030;

    public static final int Imgly_PESDK_Editor_Panel_Focus_OptionContainer = 2131952031;

    public static final int Imgly_PESDK_Editor_Panel_Focus_SeekSlider = 2131952032;

    public static final int Imgly_PESDK_Editor_Panel_Font = 2131952033;

    public static final int Imgly_PESDK_Editor_Panel_Font_Expandable = 2131952034;

    public static final int Imgly_PESDK_Editor_Panel_Font_Expandable_BottomActionBar = 2131952035;

    public static final int Imgly_PESDK_Editor_Panel_Font_Expandable_TopActionBar = 2131952036;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontItem = 2131952037;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontItem_Label = 2131952038;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontItem_Text = 2131952039;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontVertical = 2131952040;

    /**
     * FontVertical_Container is declared before FontVerticalItem and holds the smaller value,
     * 2131952041 against 2131952042. Every value is a hand-written literal, so inserting a new
     * name inside the run keeps the run contiguous only if each later literal is raised by one.
     * Nothing renumbers them automatically.
     */
    public static final int Imgly_PESDK_Editor_Panel_Font_FontVertical_Container = 2131952041;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem = 2131952042;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem_Label = 2131952043;

    public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem_Text = 2131952044;

    public static final int Imgly_PESDK_Editor_Panel_Font_OptionList = 2131952045;

    public static final int Imgly_PESDK_Editor_Panel_Font_Thumb = 2131952046;

    public static final int Imgly_PESDK_Editor_Panel_Frame = 2131952047;

    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem = 2131952048;

    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_Icon = 2131952049;

    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_Label = 2131952050;

    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_NoneIcon = 2131952051;

    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameOption = 2131952052;

    public static final int Imgly_PESDK_Editor_Panel_Frame_OptionList = 2131952053;

    public static final int Imgly_PESDK_Editor_Panel_Frame_SeekSlider = 2131952054;

    public static final int Imgly_PESDK_Editor_Panel_Frame_SmallOptionList = 2131952055;

    public static final int Imgly_PESDK_Editor_Panel_Menu = 2131952056;

    public static final int Imgly_PESDK_Editor_Panel_Menu_OptionList = 2131952057;

    public static final int Imgly_PESDK_Editor_Panel_Menu_SmallOptionList = 2131952058;

    public static final int Imgly_PESDK_Editor_Panel_Option = 2131952059;

    public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem = 2131952060;

    public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem_Icon = 2131952061;

    public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem_Label = 2131952062;

    public static final int Imgly_PESDK_Editor_Panel_Overlay = 2131952063;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_BlendModeItem = 2131952064;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_BlendModeItem_Label = 2131952065;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_ModeContainer = 2131952066;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_ModeList = 2131952067;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem = 2131952068;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Border = 2131952069;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Icon = 2131952070;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Label = 2131952071;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Overlay = 2131952072;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Overlay_Icon = 2131952073;

    public static final int Imgly_PESDK_Editor_Panel_Overlay_SeekSlider = 2131952074;

    /**
     * SmallOptionItem and its Icon sit directly under Panel rather than under a tool name. They
     * take the slots 2131952075 and 2131952076 between the Overlay and Sticker entries.
     */
    public static final int Imgly_PESDK_Editor_Panel_SmallOptionItem = 2131952075;

    public static final int Imgly_PESDK_Editor_Panel_SmallOptionItem_Icon = 2131952076;

    public static final int Imgly_PESDK_Editor_Panel_Sticker = 2131952077;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable = 2131952078;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_BottomActionBar = 2131952079;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_Grid = 2131952080;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_Thumb = 2131952081;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_TopActionBar = 2131952082;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_OptionList = 2131952083;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_SeekSlider = 2131952084;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_SmallOptionList = 2131952085;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem = 2131952086;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem_Icon = 2131952087;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem_Label = 2131952088;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem = 2131952089;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem_Icon = 2131952090;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem_Label = 2131952091;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerOption = 2131952092;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem = 2131952093;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem_Icon = 2131952094;

    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem_Label = 2131952095;

    /**
     * The Text and TextDesign groups are distinct despite the shared prefix. Text spans 2131952096
     * to 2131952100 and TextDesign spans 2131952101 to 2131952113.
     */
    public static final int Imgly_PESDK_Editor_Panel_Text = 2131952096;

    public static final int Imgly_PESDK_Editor_Panel_Text_InputField = 2131952097;

    public static final int Imgly_PESDK_Editor_Panel_Text_OptionList = 2131952098;

    public static final int Imgly_PESDK_Editor_Panel_Text_SmallOptionList = 2131952099;

    public static final int Imgly_PESDK_Editor_Panel_Text_TextOptions = 2131952100;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign = 2131952101;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorItem = 2131952102;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorItem_Icon = 2131952103;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorList = 2131952104;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_InputField = 2131952105;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_OptionList = 2131952106;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_SmallOptionList = 2131952107;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem = 2131952108;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Border = 2131952109;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Icon = 2131952110;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Overlay = 2131952111;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Overlay_Icon = 2131952112;

    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextOptions = 2131952113;

    public static final int Imgly_PESDK_Editor_Panel_Tool = 2131952114;

    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem = 2131952115;

    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Border = 2131952116;

    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Icon = 2131952117;

    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Label = 2131952118;

    public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem = 2131952119;

    public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem_Icon = 2131952120;

    public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem_Label = 2131952121;

    public static final int Imgly_PESDK_Editor_Panel_Transform = 2131952122;

    public static final int Imgly_PESDK_Editor_Panel_Transform_Button = 2131952123;

    public static final int Imgly_PESDK_Editor_Panel_Transform_Button_Flip = 2131952124;

    public static final int Imgly_PESDK_Editor_Panel_Transform_Button_Rotate = 2131952125;

    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem = 2131952126;

    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Border = 2131952127;

    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Icon = 2131952128;

    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Label = 2131952129;

    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Overlay = 2131952130;

    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Overlay_Icon = 2131952131;

    public static final int Imgly_PESDK_Editor_Panel_Transform_Slider = 2131952132;

    public static final int Imgly_PESDK_Editor_Panel_VideoTrim = 2131952133;

    /**
     * The lowercase default suffix is declared after VideoTrim and holds the next value,
     * 2131952134. The same placement after the capitalised siblings recurs for the Popup_Confirm,
     * Widget_ActionBar, Widget and top-level default fields.
     */
    public static final int Imgly_PESDK_Editor_Panel_default = 2131952134;

    public static final int Imgly_PESDK_Editor_Panel_default_OptionContainer = 2131952135;

    /**
     * The Popup subgroup spans 2131952136 through 2131952161, which is 26 fields. Confirm starts
     * at 2131952144 and Error at 2131952152, 8 apart, because Confirm has eight fields counting
     * its default_Background. Error has seven, since it lacks that extra field.
     */
    public static final int Imgly_PESDK_Editor_Popup = 2131952136;

    public static final int Imgly_PESDK_Editor_Popup_Brush = 2131952137;

    public static final int Imgly_PESDK_Editor_Popup_Brush_BrushPreview = 2131952138;

    public static final int Imgly_PESDK_Editor_Popup_Brush_BrushToolPreview = 2131952139;

    public static final int Imgly_PESDK_Editor_Popup_Button = 2131952140;

    public static final int Imgly_PESDK_Editor_Popup_Button_Agree = 2131952141;

    public static final int Imgly_PESDK_Editor_Popup_Button_Disagree = 2131952142;

    public static final int Imgly_PESDK_Editor_Popup_ButtonContainer = 2131952143;

    public static final int Imgly_PESDK_Editor_Popup_Confirm = 2131952144;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_Background = 2131952145;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_Button = 2131952146;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_Button_Agree = 2131952147;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_ButtonContainer = 2131952148;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_Text = 2131952149;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_Title = 2131952150;

    public static final int Imgly_PESDK_Editor_Popup_Confirm_default_Background = 2131952151;

    public static final int Imgly_PESDK_Editor_Popup_Error = 2131952152;

    public static final int Imgly_PESDK_Editor_Popup_Error_Background = 2131952153;

    public static final int Imgly_PESDK_Editor_Popup_Error_Button = 2131952154;

    public static final int Imgly_PESDK_Editor_Popup_Error_Button_Agree = 2131952155;

    public static final int Imgly_PESDK_Editor_Popup_Error_ButtonContainer = 2131952156;

    public static final int Imgly_PESDK_Editor_Popup_Error_Text = 2131952157;

    public static final int Imgly_PESDK_Editor_Popup_Error_Title = 2131952158;

    public static final int Imgly_PESDK_Editor_Popup_Progress = 2131952159;

    public static final int Imgly_PESDK_Editor_Popup_Progress_ProgressBar = 2131952160;

    public static final int Imgly_PESDK_Editor_Popup_Progress_Value = 2131952161;

    /**
     * These two top-level SeekSlider fields hold 2131952162 and 2131952163. They are unrelated in
     * value to the Camera footer and Widget fields of the same trailing name.
     */
    public static final int Imgly_PESDK_SeekSlider = 2131952162;

    public static final int Imgly_PESDK_SeekSlider_Transparent = 2131952163;

    /**
     * The Widget group spans 2131952164 through the default_ColorPicker field at 2131952179, which
     * is 16 fields. ActionBar, ColorPicker and SeekSlider entries fall in declaration order within
     * it.
     */
    public static final int Imgly_PESDK_Widget = 2131952164;

    public static final int Imgly_PESDK_Widget_ActionBar = 2131952165;

    public static final int Imgly_PESDK_Widget_ActionBar_Button = 2131952166;

    public static final int Imgly_PESDK_Widget_ActionBar_Button_AcceptButton = 2131952167;

    public static final int Imgly_PESDK_Widget_ActionBar_Button_CancelButton = 2131952168;

    public static final int Imgly_PESDK_Widget_ActionBar_TitleAnimationContainer = 2131952169;

    public static final int Imgly_PESDK_Widget_ActionBar_TitleAnimationContainer_TitleItem = 2131952170;

    public static final int Imgly_PESDK_Widget_ActionBar_default_Button = 2131952171;

    public static final int Imgly_PESDK_Widget_ColorPicker = 2131952172;

    public static final int Imgly_PESDK_Widget_ColorPicker_AlphaSlider = 2131952173;

    public static final int Imgly_PESDK_Widget_ColorPicker_Background = 2131952174;

    public static final int Imgly_PESDK_Widget_ColorPicker_ColorValueSlider = 2131952175;

    public static final int Imgly_PESDK_Widget_ColorPicker_HueSlider = 2131952176;

    public static final int Imgly_PESDK_Widget_SeekSlider = 2131952177;

    public static final int Imgly_PESDK_Widget_SeekSliderContainer = 2131952178;

    public static final int Imgly_PESDK_Widget_default_ColorPicker = 2131952179;

    /**
     * The top-level default group holds seven fields, 2131952180 through 2131952186. Its Item
     * children follow the parent in declaration order, as they do in the other groups.
     */
    public static final int Imgly_PESDK_default = 2131952180;

    public static final int Imgly_PESDK_default_Item = 2131952181;

    public static final int Imgly_PESDK_default_Item_Icon = 2131952182;

    public static final int Imgly_PESDK_default_Item_Label = 2131952183;

    public static final int Imgly_PESDK_default_Item_SelectOverlay = 2131952184;

    public static final int Imgly_PESDK_default_Item_Value = 2131952185;

    public static final int Imgly_PESDK_default_OptionList = 2131952186;

    /**
     * These four theme fields, 2131952187 through 2131952190, close the contiguous run that began
     * with the first field. Numbering after this point has gaps.
     */
    public static final int Imgly_Theme = 2131952187;

    public static final int Imgly_Theme_NoFullscreen = 2131952188;

    public static final int Imgly_Theme_TopActionBar = 2131952189;

    public static final int Imgly_Theme_TopActionBar_NoFullscreen = 2131952190;

    /**
     * The value jumps from 2131952190 to 2131952253, a gap of 63. Arithmetic on these identifiers
     * can therefore not move between the earlier run and the later fields.
     */
    public static final int PESDKBaseTheme = 2131952253;

    /**
     * This is a blank final, so it is not a constant variable in Java terms. Other classes read it
     * at runtime instead of having it inlined, and it cannot serve as a switch case label or an
     * annotation element value. Reading it from another class triggers this class's static
     * initialization, and the value is set there before any outside read can see it.
     */
    public static final int PESDKMobileUIDefaultTheme;

    /**
     * The TextAppearance fields hold 2131952418, 2131952419, 2131952421, 2131952424 and
     * 2131952426, with differences of 1, 2, 3 and 2. A neighbouring entry here can therefore not
     * be reached by adding one.
     */
    public static final int TextAppearance_Compat_Notification = 2131952418;

    public static final int TextAppearance_Compat_Notification_Info = 2131952419;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131952421;

    public static final int TextAppearance_Compat_Notification_Time = 2131952424;

    public static final int TextAppearance_Compat_Notification_Title = 2131952426;

    /**
     * These two Widget_Compat fields are contiguous at 2131952671 and 2131952672. They sit 245
     * above the last TextAppearance value, which is 2131952426.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131952671;

    public static final int Widget_Compat_NotificationActionText = 2131952672;

    /**
     * At 2131952775 this is the largest value in the class, 103 above the field before it. It
     * leaves 2147483647 − 2131952775 = 15530872 of headroom in an int, so adding more than that to
     * it overflows to a negative number.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131952775;

    static {
        // Assigning the value here instead of at the declaration is what keeps the compiler from
        // inlining it. The value is 2131952254, one above the field declared just before the blank
        // final.
        PESDKMobileUIDefaultTheme = 2131952254;
    }
}
