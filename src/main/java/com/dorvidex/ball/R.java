package com.dorvidex.ball;

public final class R {

    public static final class anim {
        public static final int h5sdk_picker_bottom_in = 2130968576;
        public static final int h5sdk_picker_bottom_out = 2130968577;
        public static final int h5sdk_picker_fade_in = 2130968578;
        public static final int h5sdk_picker_fade_out = 2130968579;
        public static final int h5sdk_picker_hide2bottom = 2130968580;
        public static final int h5sdk_picker_left_in = 2130968581;
        public static final int h5sdk_picker_left_out = 2130968582;
        public static final int h5sdk_picker_right_in = 2130968583;
        public static final int h5sdk_picker_right_out = 2130968584;
        public static final int h5sdk_picker_scale_in = 2130968585;
        public static final int h5sdk_picker_scale_out = 2130968586;
        public static final int h5sdk_picker_show_from_bottom = 2130968587;
        public static final int h5sdk_picker_top_in = 2130968588;
        public static final int h5sdk_picker_top_out = 2130968589;
        public static final int h5sdk_player_quit_fullscreen = 2130968590;
        public static final int h5sdk_player_start_fullscreen = 2130968591;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int h5sdk_picker_black = 2131099648;
        public static final int h5sdk_picker_dark = 2131099649;
        public static final int h5sdk_picker_oval_brown = 2131099650;
        public static final int h5sdk_picker_oval_light_blue = 2131099651;
        public static final int h5sdk_picker_oval_light_green = 2131099652;
        public static final int h5sdk_picker_oval_light_yellow = 2131099653;
        public static final int h5sdk_picker_oval_pink = 2131099654;
        public static final int h5sdk_picker_oval_purple = 2131099655;
        public static final int h5sdk_picker_tab_main_text_1 = 2131099656;
        public static final int h5sdk_picker_tab_main_text_2 = 2131099657;
        public static final int h5sdk_picker_tab_top2_text_1 = 2131099658;
        public static final int h5sdk_picker_tab_top2_text_2 = 2131099659;
        public static final int h5sdk_picker_tab_top_text_1 = 2131099660;
        public static final int h5sdk_picker_tab_top_text_2 = 2131099661;
        public static final int h5sdk_picker_text_5e = 2131099662;
        public static final int h5sdk_picker_theme_body = 2131099663;
        public static final int h5sdk_picker_theme_body_dark = 2131099664;
        public static final int h5sdk_picker_white = 2131099665;
    }

    public static final class dimen {
        public static final int h5sdk_picker_image_cover_size = 2131165184;
        public static final int h5sdk_player_jc_start_button_w_h_fullscreen = 2131165185;
        public static final int h5sdk_player_jc_start_button_w_h_normal = 2131165186;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int h5sdk_closeshare = 2130837506;
        public static final int h5sdk_drawable_wvback = 2130837507;
        public static final int h5sdk_drawable_wvforward = 2130837508;
        public static final int h5sdk_icon_back = 2130837509;
        public static final int h5sdk_icon_back_disable = 2130837510;
        public static final int h5sdk_icon_back_to_game = 2130837511;
        public static final int h5sdk_icon_close = 2130837512;
        public static final int h5sdk_icon_forward = 2130837513;
        public static final int h5sdk_icon_forward_disable = 2130837514;
        public static final int h5sdk_icon_refresh = 2130837515;
        public static final int h5sdk_picker_bg_btn_dis = 2130837516;
        public static final int h5sdk_picker_bg_btn_nor = 2130837517;
        public static final int h5sdk_picker_bg_btn_pre = 2130837518;
        public static final int h5sdk_picker_default_check = 2130837519;
        public static final int h5sdk_picker_default_img = 2130837520;
        public static final int h5sdk_picker_head_photo_preview_circle_mask = 2130837521;
        public static final int h5sdk_picker_ic_back = 2130837522;
        public static final int h5sdk_picker_ic_camera = 2130837523;
        public static final int h5sdk_picker_ic_media_item_nor = 2130837524;
        public static final int h5sdk_picker_ic_media_item_sel = 2130837525;
        public static final int h5sdk_picker_sel_back_press = 2130837526;
        public static final int h5sdk_picker_sel_grid_camera_bg = 2130837527;
        public static final int h5sdk_picker_sel_media_item_checked = 2130837528;
        public static final int h5sdk_picker_sel_top_ok = 2130837529;
        public static final int h5sdk_picker_text_indicator = 2130837530;
        public static final int h5sdk_player_jc_add_volume = 2130837531;
        public static final int h5sdk_player_jc_back_normal = 2130837532;
        public static final int h5sdk_player_jc_back_pressed = 2130837533;
        public static final int h5sdk_player_jc_back_tiny_normal = 2130837534;
        public static final int h5sdk_player_jc_back_tiny_pressed = 2130837535;
        public static final int h5sdk_player_jc_backward_icon = 2130837536;
        public static final int h5sdk_player_jc_battery_level_10 = 2130837537;
        public static final int h5sdk_player_jc_battery_level_100 = 2130837538;
        public static final int h5sdk_player_jc_battery_level_30 = 2130837539;
        public static final int h5sdk_player_jc_battery_level_50 = 2130837540;
        public static final int h5sdk_player_jc_battery_level_70 = 2130837541;
        public static final int h5sdk_player_jc_battery_level_90 = 2130837542;
        public static final int h5sdk_player_jc_bottom_bg = 2130837543;
        public static final int h5sdk_player_jc_bottom_progress = 2130837544;
        public static final int h5sdk_player_jc_bottom_seek_progress = 2130837545;
        public static final int h5sdk_player_jc_bottom_seek_thumb = 2130837546;
        public static final int h5sdk_player_jc_brightness_video = 2130837547;
        public static final int h5sdk_player_jc_click_back_selector = 2130837548;
        public static final int h5sdk_player_jc_click_back_tiny_selector = 2130837549;
        public static final int h5sdk_player_jc_click_error_selector = 2130837550;
        public static final int h5sdk_player_jc_click_pause_selector = 2130837551;
        public static final int h5sdk_player_jc_click_play_selector = 2130837552;
        public static final int h5sdk_player_jc_click_replay_selector = 2130837553;
        public static final int h5sdk_player_jc_click_share_selector = 2130837554;
        public static final int h5sdk_player_jc_close_volume = 2130837555;
        public static final int h5sdk_player_jc_dialog_progress = 2130837556;
        public static final int h5sdk_player_jc_dialog_progress_bg = 2130837557;
        public static final int h5sdk_player_jc_enlarge = 2130837558;
        public static final int h5sdk_player_jc_error_normal = 2130837559;
        public static final int h5sdk_player_jc_error_pressed = 2130837560;
        public static final int h5sdk_player_jc_forward_icon = 2130837561;
        public static final int h5sdk_player_jc_loading = 2130837562;
        public static final int h5sdk_player_jc_loading_bg = 2130837563;
        public static final int h5sdk_player_jc_pause_normal = 2130837564;
        public static final int h5sdk_player_jc_pause_pressed = 2130837565;
        public static final int h5sdk_player_jc_play_normal = 2130837566;
        public static final int h5sdk_player_jc_play_pressed = 2130837567;
        public static final int h5sdk_player_jc_restart_normal = 2130837568;
        public static final int h5sdk_player_jc_restart_pressed = 2130837569;
        public static final int h5sdk_player_jc_seek_thumb_normal = 2130837570;
        public static final int h5sdk_player_jc_seek_thumb_pressed = 2130837571;
        public static final int h5sdk_player_jc_share_normal = 2130837572;
        public static final int h5sdk_player_jc_share_pressed = 2130837573;
        public static final int h5sdk_player_jc_shrink = 2130837574;
        public static final int h5sdk_player_jc_title_bg = 2130837575;
        public static final int h5sdk_player_jc_volume_icon = 2130837576;
        public static final int h5sdk_player_jc_volume_progress_bg = 2130837577;
        public static final int h5sdk_player_tabbar_tips = 2130837578;
        public static final int h5sdk_shareicon_1 = 2130837579;
        public static final int h5sdk_shareicon_2 = 2130837580;
        public static final int h5sdk_shareicon_3 = 2130837581;
        public static final int h5sdk_shareicon_4 = 2130837582;
        public static final int h5sdk_shareicon_5 = 2130837583;
        public static final int h5sdk_webview_progress = 2130837584;
    }

    public static final class id {
        public static final int back = 2131296303;
        public static final int back_tiny = 2131296302;
        public static final int battery_level = 2131296306;
        public static final int battery_time_layout = 2131296305;
        public static final int bottom_bar = 2131296266;
        public static final int bottom_progress = 2131296301;
        public static final int bottom_seek_progress = 2131296293;
        public static final int brightness_progressbar = 2131296282;
        public static final int btn_backpress = 2131296263;
        public static final int btn_check = 2131296267;
        public static final int btn_dir = 2131296271;
        public static final int btn_ok = 2131296265;
        public static final int btn_pic_ok = 2131296260;
        public static final int btn_pic_rechoose = 2131296258;
        public static final int container = 2131296256;
        public static final int cover = 2131296276;
        public static final int current = 2131296292;
        public static final int divider = 2131296259;
        public static final int duration_image_tip = 2131296283;
        public static final int duration_progressbar = 2131296286;
        public static final int footer_panel = 2131296270;
        public static final int fullscreen = 2131296295;
        public static final int h5sdk_webAc_backBt = 2131296317;
        public static final int h5sdk_webAc_closeBt = 2131296320;
        public static final int h5sdk_webAc_forwardBt = 2131296318;
        public static final int h5sdk_webAc_lLay_control = 2131296316;
        public static final int h5sdk_webAc_rLay = 2131296314;
        public static final int h5sdk_webAc_refreshBt = 2131296319;
        public static final int h5sdk_webAc_wv = 2131296315;
        public static final int image_back_to_game = 2131296322;
        public static final int imagesgridview = 2131296269;
        public static final int indicator = 2131296277;
        public static final int iv_pic = 2131296268;
        public static final int iv_show = 2131296261;
        public static final int iv_thumb = 2131296273;
        public static final int iv_thumb_check = 2131296275;
        public static final int jc_video = 2131296280;
        public static final int layout_bottom = 2131296291;
        public static final int layout_top = 2131296296;
        public static final int loading = 2131296297;
        public static final int name = 2131296278;
        public static final int photo_preview_dock = 2131296257;
        public static final int previewviewpager = 2131296272;
        public static final int quality = 2131296300;
        public static final int quality_high = 2131296312;
        public static final int quality_normal = 2131296313;
        public static final int quality_super = 2131296311;
        public static final int retry_text = 2131296309;
        public static final int size = 2131296279;
        public static final int start = 2131296298;
        public static final int start_layout = 2131296308;
        public static final int surface_container = 2131296290;
        public static final int thumb = 2131296299;
        public static final int thumb_check_panel = 2131296274;
        public static final int title = 2131296304;
        public static final int top_bar = 2131296262;
        public static final int total = 2131296294;
        public static final int tv_brightness = 2131296281;
        public static final int tv_current = 2131296284;
        public static final int tv_duration = 2131296285;
        public static final int tv_title_count = 2131296264;
        public static final int tv_volume = 2131296288;
        public static final int video_current_time = 2131296307;
        public static final int video_quality_wrapper_area = 2131296310;
        public static final int volume_image_tip = 2131296287;
        public static final int volume_progressbar = 2131296289;
        public static final int webview_progress_bar = 2131296321;
    }

    public static final class layout {
        public static final int h5sdk_picker_activity_crop = 2130903040;
        public static final int h5sdk_picker_activity_image_pre = 2130903041;
        public static final int h5sdk_picker_activity_images_grid = 2130903042;
        public static final int h5sdk_picker_fragment_avatar_crop = 2130903043;
        public static final int h5sdk_picker_fragment_images_grid = 2130903044;
        public static final int h5sdk_picker_fragment_preview = 2130903045;
        public static final int h5sdk_picker_grid_item_camera = 2130903046;
        public static final int h5sdk_picker_image_grid_item = 2130903047;
        public static final int h5sdk_picker_list_item_folder = 2130903048;
        public static final int h5sdk_player_activity = 2130903049;
        public static final int h5sdk_player_jc_dialog_brightness = 2130903050;
        public static final int h5sdk_player_jc_dialog_progress = 2130903051;
        public static final int h5sdk_player_jc_dialog_volume = 2130903052;
        public static final int h5sdk_player_jc_layout_base = 2130903053;
        public static final int h5sdk_player_jc_layout_standard = 2130903054;
        public static final int h5sdk_player_video_quality_items = 2130903055;
        public static final int h5sdk_webview_activity = 2130903056;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int h5sdk_picker_all_images = 2131230721;
        public static final int h5sdk_picker_complete = 2131230722;
        public static final int h5sdk_picker_piece = 2131230723;
        public static final int h5sdk_picker_select_complete = 2131230724;
        public static final int h5sdk_picker_you_have_a_select_limit = 2131230725;
        public static final int h5sdk_player_no_url = 2131230726;
        public static final int h5sdk_player_replay = 2131230727;
        public static final int h5sdk_player_tips_not_wifi = 2131230728;
        public static final int h5sdk_player_tips_not_wifi_cancel = 2131230729;
        public static final int h5sdk_player_tips_not_wifi_confirm = 2131230730;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131034112;
        public static final int h5sdk_player_jc_popup_toast_anim = 2131034113;
        public static final int h5sdk_player_jc_style_dialog_progress = 2131034114;
        public static final int popupwindow_anim_style = 2131034115;
    }
}
