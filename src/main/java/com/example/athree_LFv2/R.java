package com.example.athree_LFv2;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int btn_gb = 2131230807;
        public static int drawable_main_scan_btn_bg_normal = 2131230909;
        public static int drawable_main_scan_btn_bg_press = 2131230910;
        public static int drawable_main_scan_btn_bg_selector = 2131230911;
        public static int drawable_main_scan_btn_custom_bg_normal = 2131230912;
        public static int drawable_main_scan_btn_custom_bg_press = 2131230913;
        public static int drawable_main_scan_btn_custom_bg_selector = 2131230914;
        public static int drawable_main_scan_btn_custom_text_selector = 2131230915;
        public static int drawable_main_scan_btn_text_selector = 2131230916;
        public static int drawable_scan_result_back_btn_bg_normal = 2131230917;
        public static int drawable_scan_result_back_btn_bg_press = 2131230918;
        public static int drawable_scan_result_back_btn_bg_selector = 2131230919;
        public static int drawable_scan_result_btn_text_selector = 2131230920;
        public static int drawable_scan_result_front_btn_bg_normal = 2131230921;
        public static int drawable_scan_result_front_btn_bg_press = 2131230922;
        public static int drawable_scan_result_front_btn_bg_selector = 2131230923;
        public static int drawable_setting_switch_selector = 2131230924;
        public static int ic_launcher = 2131230937;
        public static int idcard_front = 2131230941;
        public static int idcard_icon = 2131230942;
        public static int idcard_scan = 2131230943;
        public static int scan_back = 2131230985;
        public static int scan_back_user = 2131230986;
        public static int user_icon = 2131231036;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623954;
        public static int icon_custom_back_view = 2131623955;
        public static int icon_custom_vew_front = 2131623956;
        public static int icon_id_card_scan_main_explain = 2131623957;
        public static int icon_logo = 2131623958;
        public static int icon_main_setting = 2131623959;
        public static int icon_scan_back = 2131623960;
        public static int icon_switch_close = 2131623962;
        public static int icon_switch_open = 2131623963;
    }

    public static final class id {
        private id() {}
        public static int btn_idcard_name_num = 2131296347;
        public static int et_blur_threshold = 2131296445;
        public static int face = 2131296450;
        public static int id_cb_is_start_manual_recognize = 2131296481;
        public static int id_cb_scan_content_edit = 2131296482;
        public static int id_cb_scan_cursor = 2131296483;
        public static int id_cb_scan_is_start_auto_focus = 2131296484;
        public static int id_cb_scan_is_start_time_out = 2131296485;
        public static int id_et_scan_time_out = 2131296486;
        public static int id_iv_back = 2131296488;
        public static int id_iv_bottom = 2131296489;
        public static int id_iv_front_card_camera_aperture = 2131296490;
        public static int id_iv_front_card_crop = 2131296491;
        public static int id_iv_front_card_face_image = 2131296492;
        public static int id_iv_main_setting = 2131296493;
        public static int id_iv_right = 2131296494;
        public static int id_lcrv_back = 2131296496;
        public static int id_lcrv_front = 2131296497;
        public static int id_llyt_card_content = 2131296500;
        public static int id_llyt_item_card_content = 2131296501;
        public static int id_llyt_item_contain = 2131296502;
        public static int id_rb_scan_back_result = 2131296504;
        public static int id_rb_scan_front_result = 2131296505;
        public static int id_rg_scan_result_switch = 2131296506;
        public static int id_rlyt_manual_recognize = 2131296508;
        public static int id_rlyt_sacn_orientation = 2131296509;
        public static int id_rlyt_scan_input_time_out = 2131296510;
        public static int id_tv_complete = 2131296512;
        public static int id_tv_content = 2131296513;
        public static int id_tv_item_content = 2131296514;
        public static int id_tv_main_scan_back = 2131296515;
        public static int id_tv_main_scan_custom_front = 2131296516;
        public static int id_tv_main_scan_front = 2131296517;
        public static int id_tv_main_scan_front_and_back = 2131296518;
        public static int id_tv_main_scan_smart = 2131296519;
        public static int id_tv_scan_orientation = 2131296521;
        public static int id_tv_scan_time_out = 2131296522;
        public static int id_tv_title = 2131296523;
        public static int id_tv_version = 2131296524;
        public static int img_back = 2131296532;
        public static int img_idcard_scan = 2131296533;
        public static int img_logo = 2131296534;
        public static int img_name = 2131296535;
        public static int img_number = 2131296536;
        public static int img_user_ui_scan = 2131296537;
        public static int iv_facade = 2131296548;
        public static int iv_image_original = 2131296549;
        public static int layout_default = 2131296554;
        public static int layout_idcard_back = 2131296556;
        public static int layout_idcard_copyright = 2131296557;
        public static int layout_idcard_front = 2131296558;
        public static int layout_idcard_front_back = 2131296559;
        public static int layout_idcard_name_num = 2131296560;
        public static int layout_idcard_tips = 2131296561;
        public static int layout_idcardscan_btn = 2131296562;
        public static int layout_showback = 2131296564;
        public static int layout_showfront = 2131296565;
        public static int layout_switch = 2131296566;
        public static int layout_user_ui_btn = 2131296567;
        public static int ll_address = 2131296585;
        public static int ll_birthday = 2131296586;
        public static int ll_name = 2131296592;
        public static int ll_number = 2131296594;
        public static int ll_race = 2131296595;
        public static int ll_sex = 2131296596;
        public static int rl_result_facade = 2131296656;
        public static int rl_title = 2131296657;
        public static int tv_address = 2131296757;
        public static int tv_address_label = 2131296758;
        public static int tv_birthday = 2131296760;
        public static int tv_birthday_label = 2131296761;
        public static int tv_look_result = 2131296767;
        public static int tv_name = 2131296768;
        public static int tv_name_label = 2131296769;
        public static int tv_number = 2131296770;
        public static int tv_number_label = 2131296771;
        public static int tv_race = 2131296774;
        public static int tv_race_label = 2131296775;
        public static int tv_result = 2131296777;
        public static int tv_sex = 2131296780;
        public static int tv_sex_label = 2131296781;
        public static int txt_appname = 2131296784;
        public static int txt_idcard_back = 2131296787;
        public static int txt_idcard_copyright = 2131296788;
        public static int txt_idcard_front = 2131296789;
        public static int txt_idcard_front_back = 2131296790;
        public static int txt_idcard_name_num = 2131296791;
        public static int txt_idcard_tips = 2131296792;
        public static int txt_idcardscan_scan = 2131296793;
        public static int txt_showback = 2131296795;
        public static int txt_showfront = 2131296796;
        public static int txt_user_ui_scan = 2131296798;
        public static int v_line_five = 2131296804;
        public static int v_line_four = 2131296805;
        public static int v_line_one = 2131296806;
        public static int v_line_six = 2131296807;
        public static int v_line_three = 2131296808;
        public static int v_line_two = 2131296809;
        public static int v_line_zero = 2131296810;
        public static int view_homepage_lineone = 2131296812;
        public static int view_homepage_linetwo = 2131296813;
        public static int view_homepage_linezero = 2131296814;
        public static int view_showback = 2131296815;
        public static int view_showfront = 2131296816;
    }

    public static final class layout {
        private layout() {}
        public static int activity_check_result = 2131492892;
        public static int activity_main = 2131492895;
        public static int layout_main_scan = 2131492957;
        public static int layout_scan_id_card_result_main = 2131492959;
        public static int layout_select_data_list_item = 2131492960;
        public static int layout_select_data_list_main = 2131492961;
        public static int layout_setting_main = 2131492962;
        public static int layout_view_card_result_item = 2131492963;
        public static int layout_view_front_card_result = 2131492964;
        public static int layout_view_quick_card_result_item = 2131492965;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755038;
        public static int string_main_scan_back = 2131755474;
        public static int string_main_scan_custom_front = 2131755475;
        public static int string_main_scan_front = 2131755476;
        public static int string_main_scan_front_and_back = 2131755477;
        public static int string_main_scan_front_quick = 2131755478;
        public static int string_main_scan_smart = 2131755479;
    }

    public static final class style {
        private style() {}
        public static int LFDataListSelectStyle = 2131820729;
        public static int LFSpiltHorizontal = 2131820730;
        public static int MainTextViewStyle = 2131820732;
    }

    public static final class color {
        private color() {}
        public static int blue = 2131099682;
        public static int color_btn_custom_bg = 2131099694;
        public static int color_btn_setting_item_bg = 2131099695;
        public static int color_common_white = 2131099698;
        public static int color_font_black = 2131099699;
        public static int color_font_gray = 2131099700;
        public static int color_orange = 2131099701;
        public static int color_split = 2131099702;
        public static int color_transparent = 2131099703;
        public static int darkblue = 2131099709;
        public static int green = 2131099751;
    }
}
