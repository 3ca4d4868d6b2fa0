/*
 * Holds a flat set of named int constants and defines no methods. Most fields get their value
 * inline, but four are declared without an initializer and set once in the static block at the
 * end. Read in declaration order, the values strictly increase, so no two fields share a value.
 * The sequence has gaps, though, so a field's value cannot be found by counting its position from
 * the first one.
 */
package com.meltara.library.twitterfavo;

/**
 * The class is final and every field is static, so callers read the values straight through the
 * class name and no subclass can shadow them.
 */
public final class DrawableIds {
    /**
     * Each field with an inline literal is a compile-time constant. The Java compiler copies its
     * value into every class that refers to it, so changing a number here means recompiling those
     * classes too. Reading such a field does not trigger initialization of this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    public static final int abc_btn_borderless_material = 0x7f080009;
    public static final int abc_btn_check_material = 0x7f08000a;
    /**
     * The value goes from 0x7f08000a on the line above straight to 0x7f08000c. Neighbouring fields
     * do not always differ by one, so do not add or subtract offsets to move between names in this
     * block.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;
    public static final int abc_btn_colored_material = 0x7f08000e;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000f;
    public static final int abc_btn_radio_material = 0x7f080010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;
    public static final int abc_cab_background_internal_bg = 0x7f080016;
    public static final int abc_cab_background_top_material = 0x7f080017;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;
    public static final int abc_control_background_material = 0x7f080019;
    public static final int abc_edit_text_material = 0x7f08001b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;
    public static final int abc_item_background_holo_dark = 0x7f08002f;
    public static final int abc_item_background_holo_light = 0x7f080030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
    public static final int abc_list_focused_holo = 0x7f080033;
    public static final int abc_list_longpressed_holo = 0x7f080034;
    public static final int abc_list_pressed_holo_dark = 0x7f080035;
    public static final int abc_list_pressed_holo_light = 0x7f080036;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
    public static final int abc_list_selector_holo_dark = 0x7f08003b;
    public static final int abc_list_selector_holo_light = 0x7f08003c;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
    public static final int abc_seekbar_thumb_material = 0x7f080047;
    public static final int abc_seekbar_track_material = 0x7f080049;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
    public static final int abc_spinner_textfield_background_material = 0x7f08004b;
    public static final int abc_switch_thumb_material = 0x7f08004c;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;
    public static final int abc_tab_indicator_material = 0x7f08004e;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;
    public static final int abc_text_cursor_material = 0x7f080050;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
    public static final int abc_textfield_search_material = 0x7f08005b;
    /**
     * This is the last inline value before the first blank final. The next field's value,
     * 0x7f080060, is set in the static block and still keeps the ascending order.
     */
    public static final int ad_button = 0x7f08005d;
    /**
     * This field has no initializer, so it is a blank final rather than a compile-time constant.
     * It cannot be used as a case label or annotation value, and reading it from another class
     * first runs this class's static initialization.
     */
    public static final int animation_list_favo;
    /**
     * The value jumps from the 0x7f08005d range to 0x7f080166 here, one of the largest gaps
     * between neighbouring fields.
     */
    public static final int notification_template_icon_bg = 0x7f080166;
    /**
     * This is a blank final like the one above, assigned 0x7f08018e in the static block, below the
     * next pair's value.
     */
    public static final int tw__action_heart_off_default;
    /**
     * This is assigned 0x7f08018f in the static block, one more than the field above and below the
     * first animation frame value.
     */
    public static final int tw__action_heart_on_default;
    /**
     * The sixty frame fields, suffixes 00000 through 00059, take consecutive values. So frame n
     * equals this field's value plus n. For example, frame 00010 is 0x7f080197 + 10 = 0x7f0801a1,
     * and frame 00059 is 0x7f080197 + 59 = 0x7f0801d2. That holds only inside this run, not for
     * the fields after it.
     */
    public static final int tw__heart_animation_detail_60fps_00000 = 0x7f080197;
    public static final int tw__heart_animation_detail_60fps_00001 = 0x7f080198;
    public static final int tw__heart_animation_detail_60fps_00002 = 0x7f080199;
    public static final int tw__heart_animation_detail_60fps_00003 = 0x7f08019a;
    public static final int tw__heart_animation_detail_60fps_00004 = 0x7f08019b;
    public static final int tw__heart_animation_detail_60fps_00005 = 0x7f08019c;
    public static final int tw__heart_animation_detail_60fps_00006 = 0x7f08019d;
    public static final int tw__heart_animation_detail_60fps_00007 = 0x7f08019e;
    public static final int tw__heart_animation_detail_60fps_00008 = 0x7f08019f;
    public static final int tw__heart_animation_detail_60fps_00009 = 0x7f0801a0;
    public static final int tw__heart_animation_detail_60fps_00010 = 0x7f0801a1;
    public static final int tw__heart_animation_detail_60fps_00011 = 0x7f0801a2;
    public static final int tw__heart_animation_detail_60fps_00012 = 0x7f0801a3;
    public static final int tw__heart_animation_detail_60fps_00013 = 0x7f0801a4;
    public static final int tw__heart_animation_detail_60fps_00014 = 0x7f0801a5;
    public static final int tw__heart_animation_detail_60fps_00015 = 0x7f0801a6;
    public static final int tw__heart_animation_detail_60fps_00016 = 0x7f0801a7;
    public static final int tw__heart_animation_detail_60fps_00017 = 0x7f0801a8;
    public static final int tw__heart_animation_detail_60fps_00018 = 0x7f0801a9;
    public static final int tw__heart_animation_detail_60fps_00019 = 0x7f0801aa;
    public static final int tw__heart_animation_detail_60fps_00020 = 0x7f0801ab;
    public static final int tw__heart_animation_detail_60fps_00021 = 0x7f0801ac;
    public static final int tw__heart_animation_detail_60fps_00022 = 0x7f0801ad;
    public static final int tw__heart_animation_detail_60fps_00023 = 0x7f0801ae;
    public static final int tw__heart_animation_detail_60fps_00024 = 0x7f0801af;
    public static final int tw__heart_animation_detail_60fps_00025 = 0x7f0801b0;
    public static final int tw__heart_animation_detail_60fps_00026 = 0x7f0801b1;
    public static final int tw__heart_animation_detail_60fps_00027 = 0x7f0801b2;
    public static final int tw__heart_animation_detail_60fps_00028 = 0x7f0801b3;
    public static final int tw__heart_animation_detail_60fps_00029 = 0x7f0801b4;
    public static final int tw__heart_animation_detail_60fps_00030 = 0x7f0801b5;
    public static final int tw__heart_animation_detail_60fps_00031 = 0x7f0801b6;
    public static final int tw__heart_animation_detail_60fps_00032 = 0x7f0801b7;
    public static final int tw__heart_animation_detail_60fps_00033 = 0x7f0801b8;
    public static final int tw__heart_animation_detail_60fps_00034 = 0x7f0801b9;
    public static final int tw__heart_animation_detail_60fps_00035 = 0x7f0801ba;
    public static final int tw__heart_animation_detail_60fps_00036 = 0x7f0801bb;
    public static final int tw__heart_animation_detail_60fps_00037 = 0x7f0801bc;
    public static final int tw__heart_animation_detail_60fps_00038 = 0x7f0801bd;
    public static final int tw__heart_animation_detail_60fps_00039 = 0x7f0801be;
    public static final int tw__heart_animation_detail_60fps_00040 = 0x7f0801bf;
    public static final int tw__heart_animation_detail_60fps_00041 = 0x7f0801c0;
    public static final int tw__heart_animation_detail_60fps_00042 = 0x7f0801c1;
    public static final int tw__heart_animation_detail_60fps_00043 = 0x7f0801c2;
    public static final int tw__heart_animation_detail_60fps_00044 = 0x7f0801c3;
    public static final int tw__heart_animation_detail_60fps_00045 = 0x7f0801c4;
    public static final int tw__heart_animation_detail_60fps_00046 = 0x7f0801c5;
    public static final int tw__heart_animation_detail_60fps_00047 = 0x7f0801c6;
    public static final int tw__heart_animation_detail_60fps_00048 = 0x7f0801c7;
    public static final int tw__heart_animation_detail_60fps_00049 = 0x7f0801c8;
    public static final int tw__heart_animation_detail_60fps_00050 = 0x7f0801c9;
    public static final int tw__heart_animation_detail_60fps_00051 = 0x7f0801ca;
    public static final int tw__heart_animation_detail_60fps_00052 = 0x7f0801cb;
    public static final int tw__heart_animation_detail_60fps_00053 = 0x7f0801cc;
    public static final int tw__heart_animation_detail_60fps_00054 = 0x7f0801cd;
    public static final int tw__heart_animation_detail_60fps_00055 = 0x7f0801ce;
    public static final int tw__heart_animation_detail_60fps_00056 = 0x7f0801cf;
    public static final int tw__heart_animation_detail_60fps_00057 = 0x7f0801d0;
    public static final int tw__heart_animation_detail_60fps_00058 = 0x7f0801d1;
    public static final int tw__heart_animation_detail_60fps_00059 = 0x7f0801d2;
    /**
     * This resumes at 0x7f0801d4 after the last frame's 0x7f0801d2, skipping one value. The few
     * fields after this one skip more, for example from 0x7f0801d7 to 0x7f0801da.
     */
    public static final int tw__ic_inline_share = 0x7f0801d4;
    public static final int tw__ic_logo_blue = 0x7f0801d5;
    public static final int tw__ic_logo_white = 0x7f0801d7;
    public static final int tw__ic_retweet_dark = 0x7f0801da;
    public static final int tw__ic_retweet_light = 0x7f0801db;
    public static final int tw__ic_tweet_photo_error_dark = 0x7f0801df;
    public static final int tw__ic_tweet_photo_error_light = 0x7f0801e0;
    public static final int tw__ic_tweet_verified = 0x7f0801e1;
    /**
     * This is the last blank final and gets the largest value of all, 0x7f0801e9, in the static
     * block.
     */
    public static final int tw__like_action;

    static {
        // The four blank finals must each be assigned exactly once here. Omitting an assignment or
        // repeating one is a compile error. The block runs once, when the class is first
        // initialized. Until then, code running during that initialization would see these fields
        // as 0.
        animation_list_favo = 0x7f080060;
        tw__action_heart_off_default = 0x7f08018e;
        tw__action_heart_on_default = 0x7f08018f;
        tw__like_action = 0x7f0801e9;
    }
}
