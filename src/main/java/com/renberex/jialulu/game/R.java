package com.renberex.jialulu.game;

public final class R {
    private R() {}

    public static final class anim {
        public static int dh_enter_from_bottom = 2131623936;
        public static int dh_enter_from_right = 2131623937;
        public static int dh_exit_to_bottom = 2131623938;
        public static int dh_exit_to_left = 2131623939;

        private anim() {}
    }

    public static final class color {
        public static int colorAccent = 2130903040;
        public static int colorPrimary = 2130903041;
        public static int colorPrimaryDark = 2130903042;
        public static int dh_black = 2130903043;
        public static int dh_blue_dark = 2130903044;
        public static int dh_dialog_bg = 2130903045;
        public static int dh_gray_dark = 2130903046;
        public static int dh_gray_light = 2130903047;
        public static int dh_green = 2130903048;
        public static int dh_orange = 2130903049;
        public static int dh_peach = 2130903050;
        public static int dh_transparent = 2130903051;
        public static int dh_txt_black = 2130903052;
        public static int dh_txt_blue = 2130903053;
        public static int dh_txt_gray_dark = 2130903054;
        public static int dh_txt_gray_light = 2130903055;
        public static int dh_txt_white = 2130903056;
        public static int dh_white = 2130903057;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2130968576;
        public static int activity_vertical_margin = 2130968577;
        public static int dh_10dp = 2130968578;
        public static int dh_12dp = 2130968579;
        public static int dh_16dp = 2130968580;
        public static int dh_20dp = 2130968581;
        public static int dh_24dp = 2130968582;
        public static int dh_40dp = 2130968583;
        public static int dh_50dp = 2130968584;
        public static int dh_5dp = 2130968585;
        public static int dh_8dp = 2130968586;
        public static int dh_btn_medium = 2130968587;
        public static int dh_btn_thick = 2130968588;
        public static int dh_btn_thin = 2130968589;
        public static int dh_dialog_min_height = 2130968590;
        public static int dh_horizontal_margin = 2130968591;
        public static int dh_radius = 2130968592;
        public static int dh_txt_large = 2130968593;
        public static int dh_txt_medium = 2130968594;
        public static int dh_txt_small = 2130968595;
        public static int dh_txt_tiny = 2130968596;
        public static int dh_vertial_margin = 2130968597;

        private dimen() {}
    }

    public static final class drawable {
        public static int bg_logo_en = 2131034112;
        public static int bg_logo_zh_tw = 2131034113;
        public static int dh_btn_facebook = 2131034114;
        public static int dh_btn_google = 2131034115;
        public static int dh_btn_green_bg = 2131034116;
        public static int dh_btn_naver = 2131034117;
        public static int dh_btn_orange_bg = 2131034118;
        public static int dh_change_btn = 2131034119;
        public static int dh_checkbox = 2131034120;
        public static int dh_checked = 2131034121;
        public static int dh_clear = 2131034122;
        public static int dh_close = 2131034123;
        public static int dh_dialog_bg = 2131034124;
        public static int dh_dialog_head_bg = 2131034125;
        public static int dh_downarrow = 2131034126;
        public static int dh_floatview = 2131034127;
        public static int dh_gift = 2131034128;
        public static int dh_gray_stroke = 2131034129;
        public static int dh_head = 2131034130;
        public static int dh_leftarrow = 2131034131;
        public static int dh_link_renberex_bg = 2131034132;
        public static int dh_link_esoul_bg = 2131034133;
        public static int dh_link_facebook_bg = 2131034134;
        public static int dh_link_google_bg = 2131034135;
        public static int dh_link_naver_bg = 2131034136;
        public static int dh_link_qq_bg = 2131034137;
        public static int dh_link_sina_bg = 2131034138;
        public static int dh_link_wechat_bg = 2131034139;
        public static int dh_logo = 2131034140;
        public static int dh_nodata_bg = 2131034141;
        public static int dh_pay_bluepay_icon = 2131034142;
        public static int dh_pay_google_icon = 2131034143;
        public static int dh_pay_mol_icon = 2131034144;
        public static int dh_pay_mycard_icon = 2131034145;
        public static int dh_pwd = 2131034146;
        public static int dh_refresh_btn = 2131034147;
        public static int dh_registration_logo = 2131034148;
        public static int dh_render_00033 = 2131034149;
        public static int dh_render_00034 = 2131034150;
        public static int dh_render_00035 = 2131034151;
        public static int dh_render_00036 = 2131034152;
        public static int dh_render_00037 = 2131034153;
        public static int dh_render_00038 = 2131034154;
        public static int dh_render_00039 = 2131034155;
        public static int dh_render_00040 = 2131034156;
        public static int dh_render_00041 = 2131034157;
        public static int dh_render_00042 = 2131034158;
        public static int dh_render_00043 = 2131034159;
        public static int dh_render_00044 = 2131034160;
        public static int dh_render_00045 = 2131034161;
        public static int dh_render_00046 = 2131034162;
        public static int dh_render_00047 = 2131034163;
        public static int dh_render_00048 = 2131034164;
        public static int dh_render_00049 = 2131034165;
        public static int dh_render_00050 = 2131034166;
        public static int dh_render_00051 = 2131034167;
        public static int dh_render_00052 = 2131034168;
        public static int dh_render_00053 = 2131034169;
        public static int dh_render_00054 = 2131034170;
        public static int dh_share_facebook = 2131034171;
        public static int dh_share_instagram = 2131034172;
        public static int dh_share_messenger = 2131034173;
        public static int dh_share_twitter = 2131034174;
        public static int dh_signin_btn = 2131034175;
        public static int dh_signin_renberex_bg = 2131034176;
        public static int dh_signin_esoul_bg = 2131034177;
        public static int dh_signin_facebook_bg = 2131034178;
        public static int dh_signin_facebook_select_bg = 2131034179;
        public static int dh_signin_google_bg = 2131034180;
        public static int dh_signin_google_select_bg = 2131034181;
        public static int dh_signin_guest_bg = 2131034182;
        public static int dh_signin_kick9_bg = 2131034183;
        public static int dh_signin_naver_bg = 2131034184;
        public static int dh_signin_qq_bg = 2131034185;
        public static int dh_signin_sina_bg = 2131034186;
        public static int dh_signin_wechat_bg = 2131034187;
        public static int dh_text_cursor = 2131034188;
        public static int dh_unchecked = 2131034189;
        public static int dh_waiting = 2131034190;
        public static int dh_ysdk_login_qq = 2131034191;
        public static int dh_ysdk_login_wx = 2131034192;
        public static int google_pay_icon = 2131034193;
        public static int mol_logo = 2131034197;
        public static int welcome = 2131034198;

        private drawable() {}
    }

    public static final class id {
        public static int dh_back = 2131099648;
        public static int dh_close = 2131099649;
        public static int dh_close_btn = 2131099650;
        public static int dh_extra_layer = 2131099651;
        public static int dh_extra_line = 2131099652;
        public static int dh_forgot_pwd = 2131099653;
        public static int dh_guest_layer = 2131099654;
        public static int dh_link_hint = 2131099655;
        public static int dh_link_list = 2131099656;
        public static int dh_logo = 2131099657;
        public static int dh_nodata_content = 2131099658;
        public static int dh_pay_cancel_btn = 2131099659;
        public static int dh_pay_item_desc = 2131099660;
        public static int dh_pay_item_img = 2131099661;
        public static int dh_pay_item_title = 2131099662;
        public static int dh_pay_list = 2131099663;
        public static int dh_pay_list_container = 2131099664;
        public static int dh_pay_list_item = 2131099665;
        public static int dh_pay_list_title = 2131099666;
        public static int dh_pay_seperator = 2131099667;
        public static int dh_quick_start = 2131099668;
        public static int dh_refresh = 2131099669;
        public static int dh_registration_btn = 2131099670;
        public static int dh_registration_edt = 2131099671;
        public static int dh_remember_me = 2131099672;
        public static int dh_share_cancel_btn = 2131099673;
        public static int dh_share_img = 2131099674;
        public static int dh_share_item = 2131099675;
        public static int dh_share_list = 2131099676;
        public static int dh_share_list_container = 2131099677;
        public static int dh_share_list_title = 2131099678;
        public static int dh_signin = 2131099679;
        public static int dh_signin_change = 2131099680;
        public static int dh_signin_channel = 2131099681;
        public static int dh_signin_cross_item = 2131099682;
        public static int dh_signin_extra = 2131099683;
        public static int dh_signin_guest = 2131099684;
        public static int dh_signin_history = 2131099685;
        public static int dh_signin_history_clear = 2131099686;
        public static int dh_signin_history_layer = 2131099687;
        public static int dh_signin_history_name = 2131099688;
        public static int dh_signin_history_selector = 2131099689;
        public static int dh_signin_list = 2131099690;
        public static int dh_signin_name = 2131099691;
        public static int dh_signin_other = 2131099692;
        public static int dh_signin_pwd = 2131099693;
        public static int dh_signin_waiting = 2131099694;
        public static int dh_signup = 2131099695;
        public static int dh_signup_mail = 2131099696;
        public static int dh_signup_name = 2131099697;
        public static int dh_signup_pwd = 2131099698;
        public static int dh_signup_pwd_confirm = 2131099699;
        public static int dh_signup_terms = 2131099700;
        public static int dh_switch_btn = 2131099701;
        public static int dh_terms_link = 2131099702;
        public static int dh_web = 2131099703;
        public static int dh_web_back = 2131099704;
        public static int dh_web_close = 2131099705;
        public static int dh_web_layer = 2131099706;
        public static int dh_web_pb = 2131099707;
        public static int dh_web_tool = 2131099708;
        public static int facebook_login_btn = 2131099709;
        public static int google_login_btn = 2131099710;
        public static int google_pay_btn1 = 2131099711;
        public static int google_pay_btn2 = 2131099712;
        public static int main = 2131099764;
        public static int mol_pay_btn = 2131099765;
        public static int naver_login_btn = 2131099766;
        public static int nodata_head = 2131099767;
        public static int nodata_tv = 2131099768;
        public static int nodata_view = 2131099769;
        public static int os_login_logo = 2131099770;
        public static int qq_login_btn = 2131099771;
        public static int web_pb = 2131099772;
        public static int web_view = 2131099773;
        public static int wx_login_btn = 2131099774;

        private id() {}
    }

    public static final class layout {
        public static int dh_ad_web = 2131165184;
        public static int dh_head_dialog = 2131165185;
        public static int dh_link_dialog = 2131165186;
        public static int dh_nodata_layer = 2131165187;
        public static int dh_pay_list_dialog = 2131165188;
        public static int dh_pay_list_item = 2131165189;
        public static int dh_registration = 2131165190;
        public static int dh_share_activity = 2131165191;
        public static int dh_share_list_dialog = 2131165192;
        public static int dh_share_list_item = 2131165193;
        public static int dh_signin_cross_dialog = 2131165194;
        public static int dh_signin_cross_item = 2131165195;
        public static int dh_signin_dialog = 2131165196;
        public static int dh_signin_history_dialog = 2131165197;
        public static int dh_signin_history_item = 2131165198;
        public static int dh_signin_union_dialog = 2131165199;
        public static int dh_signup_dialog = 2131165200;
        public static int dh_web_activity = 2131165201;
        public static int dh_web_dialog = 2131165202;
        public static int dialog_os_login = 2131165203;
        public static int dialog_os_pay = 2131165204;
        public static int dialog_ysdk_login = 2131165205;
        public static int layout = 2131165206;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_round = 2131230723;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131361792;
        public static int dh_account_hint = 2131361793;
        public static int dh_cancel = 2131361794;
        public static int dh_close = 2131361795;
        public static int dh_continue = 2131361796;
        public static int dh_email_hint = 2131361797;
        public static int dh_err_account_is_taken = 2131361798;
        public static int dh_err_add_order = 2131361799;
        public static int dh_err_alert_window = 2131361800;
        public static int dh_err_app = 2131361801;
        public static int dh_err_captcha = 2131361802;
        public static int dh_err_captcha_timeout = 2131361803;
        public static int dh_err_connection_timeout = 2131361804;
        public static int dh_err_facebook_install = 2131361805;
        public static int dh_err_google_init = 2131361806;
        public static int dh_err_google_invalid = 2131361807;
        public static int dh_err_input_empty = 2131361808;
        public static int dh_err_invalid_email = 2131361809;
        public static int dh_err_leak_order = 2131361810;
        public static int dh_err_link = 2131361811;
        public static int dh_err_link_guest = 2131361812;
        public static int dh_err_link_has_account = 2131361813;
        public static int dh_err_link_has_created = 2131361814;
        public static int dh_err_link_has_linked = 2131361815;
        public static int dh_err_link_login = 2131361816;
        public static int dh_err_link_not_login = 2131361817;
        public static int dh_err_link_to_max = 2131361818;
        public static int dh_err_linked = 2131361819;
        public static int dh_err_name_format = 2131361820;
        public static int dh_err_name_length = 2131361821;
        public static int dh_err_name_letter_num_underline = 2131361822;
        public static int dh_err_name_num = 2131361823;
        public static int dh_err_name_pwd = 2131361824;
        public static int dh_err_name_underline = 2131361825;
        public static int dh_err_no_connection = 2131361826;
        public static int dh_err_params = 2131361827;
        public static int dh_err_pay = 2131361828;
        public static int dh_err_pay_close = 2131361829;
        public static int dh_err_pay_fail_not_del_data = 2131361830;
        public static int dh_err_pwd_consistent = 2131361831;
        public static int dh_err_pwd_inconsistent = 2131361832;
        public static int dh_err_pwd_length = 2131361833;
        public static int dh_err_pwd_no_record = 2131361834;
        public static int dh_err_pwd_weak = 2131361835;
        public static int dh_err_server_busy = 2131361836;
        public static int dh_err_session_timeout = 2131361837;
        public static int dh_err_signin_fail = 2131361838;
        public static int dh_err_signin_guest_linked = 2131361839;
        public static int dh_err_signin_security_hint = 2131361840;
        public static int dh_err_signout_failed = 2131361841;
        public static int dh_err_signup_fail = 2131361842;
        public static int dh_err_terms_agree = 2131361843;
        public static int dh_err_token_expire = 2131361844;
        public static int dh_forgot_pwd = 2131361845;
        public static int dh_guest_lost_hint = 2131361846;
        public static int dh_link_renberex = 2131361847;
        public static int dh_link_esoul = 2131361848;
        public static int dh_link_facebook = 2131361849;
        public static int dh_link_google = 2131361850;
        public static int dh_link_kick9 = 2131361851;
        public static int dh_link_naver = 2131361852;
        public static int dh_link_qq = 2131361853;
        public static int dh_link_signin = 2131361854;
        public static int dh_link_signup = 2131361855;
        public static int dh_link_sina = 2131361856;
        public static int dh_link_success = 2131361857;
        public static int dh_link_way = 2131361858;
        public static int dh_link_wechat = 2131361859;
        public static int dh_next = 2131361860;
        public static int dh_or = 2131361861;
        public static int dh_pay_bluepay = 2131361862;
        public static int dh_pay_bluepay_desc = 2131361863;
        public static int dh_pay_google = 2131361864;
        public static int dh_pay_google_desc = 2131361865;
        public static int dh_pay_huaweioversea = 2131361866;
        public static int dh_pay_huaweioversea_desc = 2131361867;
        public static int dh_pay_list_title = 2131361868;
        public static int dh_pay_mol = 2131361869;
        public static int dh_pay_mol_desc = 2131361870;
        public static int dh_pay_mycard = 2131361871;
        public static int dh_pay_mycard_desc = 2131361872;
        public static int dh_pay_onestore = 2131361873;
        public static int dh_pay_onestore_desc = 2131361874;
        public static int dh_permission_msg = 2131361875;
        public static int dh_permission_path = 2131361876;
        public static int dh_permission_phone = 2131361877;
        public static int dh_permission_storage = 2131361878;
        public static int dh_permission_title = 2131361879;
        public static int dh_pwd_confirm_hint = 2131361880;
        public static int dh_pwd_hint = 2131361881;
        public static int dh_rate_negative = 2131361882;
        public static int dh_rate_not_found = 2131361883;
        public static int dh_rate_positive = 2131361884;
        public static int dh_rate_title = 2131361885;
        public static int dh_refresh = 2131361886;
        public static int dh_remember_me = 2131361887;
        public static int dh_security_mail_hint = 2131361888;
        public static int dh_setting = 2131361889;
        public static int dh_share_title = 2131361890;
        public static int dh_sigin_history_logining = 2131361891;
        public static int dh_signin = 2131361892;
        public static int dh_signin_change = 2131361893;
        public static int dh_signin_clear = 2131361894;
        public static int dh_signin_renberex = 2131361895;
        public static int dh_signin_esoul = 2131361896;
        public static int dh_signin_facebook = 2131361897;
        public static int dh_signin_google = 2131361898;
        public static int dh_signin_history_name = 2131361899;
        public static int dh_signin_kick9 = 2131361900;
        public static int dh_signin_naver = 2131361901;
        public static int dh_signin_other = 2131361902;
        public static int dh_signin_qq = 2131361903;
        public static int dh_signin_quickstart = 2131361904;
        public static int dh_signin_sina = 2131361905;
        public static int dh_signin_way = 2131361906;
        public static int dh_signin_wechat = 2131361907;
        public static int dh_signup_hint = 2131361908;
        public static int dh_signup_terms = 2131361909;
        public static int dh_signup_title = 2131361910;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 2131427328;
        public static int AppTheme = 2131427329;
        public static int dh_anim_bottom = 2131427338;
        public static int dh_anim_right_to_left = 2131427339;
        public static int dh_dialog = 2131427340;
        public static int dh_pb_horizontal = 2131427341;
        public static int dh_signin_edittext = 2131427342;

        private style() {}
    }

    public static final class xml {
        public static int bd_file_paths = 2131558400;
        public static int gdt_file_path = 2131558401;

        private xml() {}
    }
}
