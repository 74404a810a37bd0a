package org.cocos2dx.electronicPoker;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int activityTheme = 2131230722;
        public static final int play_progress = 2131230723;

        public style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165211;
        public static final int title_activity_new_bind = 2131165213;
        public static final int title_activity_new_forget = 2131165212;
        public static final int title_activity_new_register = 2131165210;
        public static final int ixnonex_account = 2131165188;
        public static final int ixnonex_account_login_hint = 2131165190;
        public static final int ixnonex_explain = 2131165197;
        public static final int ixnonex_explain_content_one = 2131165199;
        public static final int ixnonex_explain_content_two = 2131165200;
        public static final int ixnonex_find_password = 2131165194;
        public static final int ixnonex_getcode = 2131165193;
        public static final int ixnonex_name = 2131165185;
        public static final int ixnonex_password = 2131165189;
        public static final int ixnonex_password_login_hint = 2131165191;
        public static final int ixnonex_password_new = 2131165207;
        public static final int ixnonex_password_num = 2131165209;
        public static final int ixnonex_phone = 2131165186;
        public static final int ixnonex_phone_call = 2131165187;
        public static final int ixnonex_phone_num = 2131165208;
        public static final int ixnonex_phone_test = 2131165196;
        public static final int ixnonex_prompt = 2131165198;
        public static final int ixnonex_prompt_content_one = 2131165201;
        public static final int ixnonex_prompt_content_two = 2131165202;
        public static final int ixnonex_rigester_account = 2131165192;
        public static final int ixnonex_rigester_message = 2131165195;
        public static final int ixnonex_sms_code = 2131165205;
        public static final int ixnonex_sms_code_hint = 2131165206;
        public static final int ixnonex_sms_first_content = 2131165203;
        public static final int ixnonex_sms_last_content = 2131165204;

        public string() {
        }
    }

    public static final class raw {
        public static final int button = 2131034112;
        public static final int delete_music = 2131034113;
        public static final int move_music = 2131034114;
        public static final int sure_music = 2131034115;

        public raw() {
        }
    }

    public static final class layout {
        public static final int account_chatlogin = 2130903040;
        public static final int account_chattv = 2130903041;
        public static final int account_progress = 2130903042;
        public static final int activity_allpay_third_result = 2130903043;
        public static final int activity_bind_new = 2130903044;
        public static final int activity_login_new = 2130903045;
        public static final int activity_password_new = 2130903046;
        public static final int activity_register_new = 2130903047;
        public static final int dialog_tusi = 2130903048;
        public static final int input_include = 2130903049;
        public static final int new_keyboard = 2130903050;
        public static final int new_keyboard2 = 2130903051;
        public static final int new_keyboard3 = 2130903052;
        public static final int phone_call_button = 2130903053;
        public static final int videoview = 2130903054;
        public static final int web_view = 2130903055;
        public static final int ixnonex_icon_left = 2130903056;
        public static final int ixnonex_phone_right = 2130903057;

        public layout() {
        }
    }

    public static final class dimen {
        public static final int account_system_dimen_0_1920 = 2131099689;
        public static final int account_system_dimen_1 = 2131099694;
        public static final int account_system_dimen_10 = 2131099663;
        public static final int account_system_dimen_100 = 2131099686;
        public static final int account_system_dimen_108 = 2131099671;
        public static final int account_system_dimen_10_0 = 2131099705;
        public static final int account_system_dimen_10_1920 = 2131099690;
        public static final int account_system_dimen_118 = 2131099685;
        public static final int account_system_dimen_12 = 2131099697;
        public static final int account_system_dimen_121 = 2131099684;
        public static final int account_system_dimen_12_0 = 2131099706;
        public static final int account_system_dimen_13 = 2131099696;
        public static final int account_system_dimen_145 = 2131099703;
        public static final int account_system_dimen_14_0 = 2131099707;
        public static final int account_system_dimen_15 = 2131099662;
        public static final int account_system_dimen_150 = 2131099692;
        public static final int account_system_dimen_15_0 = 2131099712;
        public static final int account_system_dimen_16 = 2131099680;
        public static final int account_system_dimen_160 = 2131099702;
        public static final int account_system_dimen_18 = 2131099672;
        public static final int account_system_dimen_18_0 = 2131099711;
        public static final int account_system_dimen_20 = 2131099665;
        public static final int account_system_dimen_20_0 = 2131099708;
        public static final int account_system_dimen_220 = 2131099675;
        public static final int account_system_dimen_250 = 2131099693;
        public static final int account_system_dimen_255 = 2131099701;
        public static final int account_system_dimen_25_0 = 2131099709;
        public static final int account_system_dimen_27 = 2131099676;
        public static final int account_system_dimen_270 = 2131099661;
        public static final int account_system_dimen_3 = 2131099664;
        public static final int account_system_dimen_30 = 2131099674;
        public static final int account_system_dimen_300 = 2131099668;
        public static final int account_system_dimen_30_0 = 2131099710;
        public static final int account_system_dimen_320 = 2131099659;
        public static final int account_system_dimen_33 = 2131099681;
        public static final int account_system_dimen_332 = 2131099669;
        public static final int account_system_dimen_350 = 2131099658;
        public static final int account_system_dimen_36 = 2131099704;
        public static final int account_system_dimen_39 = 2131099678;
        public static final int account_system_dimen_4 = 2131099673;
        public static final int account_system_dimen_40 = 2131099691;
        public static final int account_system_dimen_400 = 2131099695;
        public static final int account_system_dimen_45 = 2131099688;
        public static final int account_system_dimen_5 = 2131099677;
        public static final int account_system_dimen_50 = 2131099660;
        public static final int account_system_dimen_500 = 2131099698;
        public static final int account_system_dimen_6 = 2131099666;
        public static final int account_system_dimen_60 = 2131099700;
        public static final int account_system_dimen_600 = 2131099667;
        public static final int account_system_dimen_70 = 2131099679;
        public static final int account_system_dimen_8 = 2131099682;
        public static final int account_system_dimen_80 = 2131099670;
        public static final int account_system_dimen_85 = 2131099699;
        public static final int account_system_dimen_90 = 2131099683;
        public static final int account_system_dimen_97 = 2131099687;
        public static final int pay_result_14_0 = 2131099656;
        public static final int pay_result_15 = 2131099653;
        public static final int pay_result_2 = 2131099654;
        public static final int pay_result_200 = 2131099652;
        public static final int pay_result_264 = 2131099649;
        public static final int pay_result_3 = 2131099650;
        public static final int pay_result_31 = 2131099651;
        public static final int pay_result_417 = 2131099648;
        public static final int pay_result_5 = 2131099655;
        public static final int pay_result_8_0 = 2131099657;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int acountlogin = 2130837504;
        public static final int acountrigester = 2130837505;
        public static final int all_bg = 2130837506;
        public static final int arrow_back_1 = 2130837507;
        public static final int arrow_back_2 = 2130837508;
        public static final int arrow_back_3 = 2130837509;
        public static final int bg = 2130837510;
        public static final int bg_all = 2130837511;
        public static final int bg_button_1 = 2130837512;
        public static final int bg_button_1_nsdk = 2130837513;
        public static final int bg_button_2 = 2130837514;
        public static final int bg_button_2_nsdk = 2130837515;
        public static final int bg_key_nsdk = 2130837516;
        public static final int bg_keyboard2_nsdk = 2130837517;
        public static final int bg_keyboard_nsdk = 2130837518;
        public static final int bg_nsdk = 2130837519;
        public static final int bg_option_1_nsdk = 2130837520;
        public static final int bg_option_2 = 2130837521;
        public static final int bg_option_2_nsdk = 2130837522;
        public static final int bg_option_gray = 2130837523;
        public static final int bg_wrong = 2130837524;
        public static final int bg_wrong_nsdk = 2130837525;
        public static final int binding0 = 2130837526;
        public static final int binding0_1 = 2130837527;
        public static final int binding1 = 2130837528;
        public static final int binding2 = 2130837529;
        public static final int black = 2130837530;
        public static final int blank_weixinlogin = 2130837531;
        public static final int button_key_blue = 2130837532;
        public static final int button_key_green = 2130837533;
        public static final int button_key_red = 2130837534;
        public static final int button_keyboard_nsdk = 2130837535;
        public static final int button_keyboarddelete_nsdk = 2130837536;
        public static final int button_keyboardok_nsdk = 2130837537;
        public static final int card_safe_title = 2130837538;
        public static final int changepasswor0 = 2130837539;
        public static final int changepassword = 2130837540;
        public static final int changepassword0 = 2130837541;
        public static final int changepassword0_1 = 2130837542;
        public static final int changepassword1 = 2130837543;
        public static final int changepassword2 = 2130837544;
        public static final int choose_login_type = 2130837545;
        public static final int code5 = 2130837546;
        public static final int code6 = 2130837547;
        public static final int code7 = 2130837548;
        public static final int code8 = 2130837549;
        public static final int dialog_tusi_bg = 2130837550;
        public static final int diban = 2130837551;
        public static final int edit_1 = 2130837552;
        public static final int edit_2 = 2130837553;
        public static final int edit_3 = 2130837554;
        public static final int eight_1 = 2130837555;
        public static final int eight_2 = 2130837556;
        public static final int eight_3 = 2130837557;
        public static final int findpassword = 2130837558;
        public static final int findpassword0 = 2130837559;
        public static final int findpassword1 = 2130837560;
        public static final int findpassword2 = 2130837561;
        public static final int finishbinding0 = 2130837562;
        public static final int finishbinding1 = 2130837563;
        public static final int finishbinding2 = 2130837564;
        public static final int finishchange0 = 2130837565;
        public static final int finishchange1 = 2130837566;
        public static final int finishchange2 = 2130837567;
        public static final int finishrigester0 = 2130837568;
        public static final int finishrigester1 = 2130837569;
        public static final int finishrigester2 = 2130837570;
        public static final int five_1 = 2130837571;
        public static final int five_2 = 2130837572;
        public static final int five_3 = 2130837573;
        public static final int four_1 = 2130837574;
        public static final int four_2 = 2130837575;
        public static final int four_3 = 2130837576;
        public static final int get_code_1 = 2130837577;
        public static final int get_code_2 = 2130837578;
        public static final int get_code_3 = 2130837579;
        public static final int get_code_blue_null_0 = 2130837580;
        public static final int get_code_blue_null_1 = 2130837581;
        public static final int get_code_null = 2130837582;
        public static final int ic_launcher = 2130837583;
        public static final int icon = 2130837584;
        public static final int icon_lock_1_nsdk = 2130837585;
        public static final int icon_lock_2_nsdk = 2130837586;
        public static final int icon_lock_3_nsdk = 2130837587;
        public static final int icon_message_1_nsdk = 2130837588;
        public static final int icon_message_2_nsdk = 2130837589;
        public static final int icon_message_3_nsdk = 2130837590;
        public static final int icon_phone2_nsdk = 2130837591;
        public static final int icon_phone_1 = 2130837592;
        public static final int icon_phone_2 = 2130837593;
        public static final int icon_phone_3 = 2130837594;
        public static final int icon_right_nsdk = 2130837595;
        public static final int icon_wei2_nsdk = 2130837596;
        public static final int icon_wei_1_nsdk = 2130837597;
        public static final int icon_wei_2_nsdk = 2130837598;
        public static final int icon_wei_nsdk = 2130837599;
        public static final int icon_wrong_nsdk = 2130837600;
        public static final int jindu_0 = 2130837601;
        public static final int jindu_1 = 2130837602;
        public static final int key_number_background = 2130837603;
        public static final int key_number_bg = 2130837604;
        public static final int key_number_delete_red = 2130837605;
        public static final int key_number_gray_bg = 2130837606;
        public static final int key_number_sure_green = 2130837607;
        public static final int line1_nsdk = 2130837608;
        public static final int line2_nsdk = 2130837609;
        public static final int line3_nsdk = 2130837610;
        public static final int loading = 2130837611;
        public static final int loading1 = 2130837612;
        public static final int loading2 = 2130837613;
        public static final int loading3 = 2130837614;
        public static final int loading4 = 2130837615;
        public static final int logining0 = 2130837616;
        public static final int logining0_1 = 2130837617;
        public static final int logining1 = 2130837618;
        public static final int logining2 = 2130837619;
        public static final int myaconut1 = 2130837620;
        public static final int myacount0 = 2130837621;
        public static final int myacount2 = 2130837622;
        public static final int next_line_1 = 2130837623;
        public static final int next_line_2 = 2130837624;
        public static final int next_line_3 = 2130837625;
        public static final int nine_1 = 2130837626;
        public static final int nine_2 = 2130837627;
        public static final int nine_3 = 2130837628;
        public static final int null_green = 2130837629;
        public static final int null_green_whilt = 2130837630;
        public static final int one_1 = 2130837631;
        public static final int one_2 = 2130837632;
        public static final int one_3 = 2130837633;
        public static final int pay_now_0_1 = 2130837634;
        public static final int pay_now_1 = 2130837635;
        public static final int pay_now_2 = 2130837636;
        public static final int pay_now_3 = 2130837637;
        public static final int phone = 2130837638;
        public static final int phonebind0 = 2130837639;
        public static final int phonebind0_1 = 2130837640;
        public static final int phonebind1 = 2130837641;
        public static final int phonebind2 = 2130837642;
        public static final int phonechooseacountlogin0 = 2130837643;
        public static final int phonechooseacountlogin1 = 2130837644;
        public static final int phonechooseacountlogin2 = 2130837645;
        public static final int phonerigester0 = 2130837646;
        public static final int phonerigester1 = 2130837647;
        public static final int phonerigester2 = 2130837648;
        public static final int play_progress = 2130837649;
        public static final int player_wait_progress_bg = 2130837650;
        public static final int player_wait_progress_fore = 2130837651;
        public static final int r1 = 2130837652;
        public static final int r2 = 2130837653;
        public static final int r3 = 2130837654;
        public static final int realchangepassword0 = 2130837655;
        public static final int realchangepassword0_1 = 2130837656;
        public static final int realchangepassword1 = 2130837657;
        public static final int realchangepassword2 = 2130837658;
        public static final int red_log = 2130837659;
        public static final int rigestering0 = 2130837660;
        public static final int rigestering0_1 = 2130837661;
        public static final int rigestering1 = 2130837662;
        public static final int rigestering2 = 2130837663;
        public static final int safe_title_new = 2130837664;
        public static final int seven_1 = 2130837665;
        public static final int seven_2 = 2130837666;
        public static final int seven_3 = 2130837667;
        public static final int shangyihang_0 = 2130837668;
        public static final int shangyihang_1 = 2130837669;
        public static final int shangyihang_2 = 2130837670;
        public static final int show_youjouy_icon = 2130837671;
        public static final int six_1 = 2130837672;
        public static final int six_2 = 2130837673;
        public static final int six_3 = 2130837674;
        public static final int sms_auth_code_1 = 2130837675;
        public static final int sms_auth_code_2 = 2130837676;
        public static final int sms_auth_code_3 = 2130837677;
        public static final int third_pay_result_wait_bg = 2130837678;
        public static final int three_1 = 2130837679;
        public static final int three_2 = 2130837680;
        public static final int three_3 = 2130837681;
        public static final int two_1 = 2130837682;
        public static final int two_2 = 2130837683;
        public static final int two_3 = 2130837684;
        public static final int weixin1 = 2130837685;
        public static final int weixin2 = 2130837686;
        public static final int weixin3 = 2130837687;
        public static final int yeepay_main_bg = 2130837688;
        public static final int ixnonex_icon_new = 2130837689;
        public static final int zero_1 = 2130837690;
        public static final int zero_2 = 2130837691;
        public static final int zero_3 = 2130837692;

        public drawable() {
        }
    }

    public static final class anim {
        public static final int bg_set_big = 2130968576;

        public anim() {
        }
    }

    public static final class attr {
        public attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131296258;
        public static final int colorPrimary = 2131296256;
        public static final int colorPrimaryDark = 2131296257;

        public color() {
        }
    }

    public static final class id {
        public static final int account_text = 2131361835;
        public static final int acount_edit = 2131361836;
        public static final int allresult_get_phone = 2131361800;
        public static final int bbar = 2131361890;
        public static final int btn_get_message = 2131361806;
        public static final int btn_number_00 = 2131361839;
        public static final int btn_number_001 = 2131361851;
        public static final int btn_number_002 = 2131361863;
        public static final int btn_number_01 = 2131361840;
        public static final int btn_number_011 = 2131361852;
        public static final int btn_number_012 = 2131361864;
        public static final int btn_number_02 = 2131361841;
        public static final int btn_number_021 = 2131361853;
        public static final int btn_number_022 = 2131361865;
        public static final int btn_number_10 = 2131361842;
        public static final int btn_number_101 = 2131361854;
        public static final int btn_number_102 = 2131361866;
        public static final int btn_number_11 = 2131361843;
        public static final int btn_number_111 = 2131361855;
        public static final int btn_number_112 = 2131361867;
        public static final int btn_number_12 = 2131361844;
        public static final int btn_number_121 = 2131361856;
        public static final int btn_number_122 = 2131361868;
        public static final int btn_number_20 = 2131361845;
        public static final int btn_number_201 = 2131361857;
        public static final int btn_number_202 = 2131361869;
        public static final int btn_number_21 = 2131361846;
        public static final int btn_number_211 = 2131361858;
        public static final int btn_number_212 = 2131361870;
        public static final int btn_number_22 = 2131361847;
        public static final int btn_number_221 = 2131361859;
        public static final int btn_number_222 = 2131361871;
        public static final int btn_number_30 = 2131361848;
        public static final int btn_number_301 = 2131361860;
        public static final int btn_number_302 = 2131361872;
        public static final int btn_number_31 = 2131361849;
        public static final int btn_number_311 = 2131361861;
        public static final int btn_number_312 = 2131361873;
        public static final int btn_number_32 = 2131361850;
        public static final int btn_number_321 = 2131361862;
        public static final int btn_number_322 = 2131361874;
        public static final int btn_password_forget = 2131361825;
        public static final int btn_register = 2131361824;
        public static final int btn_sure = 2131361818;
        public static final int button_delete = 2131361878;
        public static final int button_eight = 2131361884;
        public static final int button_five = 2131361880;
        public static final int button_four = 2131361879;
        public static final int button_next = 2131361886;
        public static final int button_nine = 2131361885;
        public static final int button_one = 2131361875;
        public static final int button_seven = 2131361883;
        public static final int button_six = 2131361881;
        public static final int button_three = 2131361877;
        public static final int button_two = 2131361876;
        public static final int button_zero = 2131361882;
        public static final int et_message_number = 2131361805;
        public static final int et_password_number = 2131361811;
        public static final int et_phone_number = 2131361804;
        public static final int iv_login_wechat = 2131361831;
        public static final int iv_message_check = 2131361812;
        public static final int iv_message_image = 2131361810;
        public static final int iv_password_check = 2131361816;
        public static final int iv_password_image = 2131361815;
        public static final int iv_phone_check = 2131361807;
        public static final int iv_phone_image = 2131361803;
        public static final int iv_qr = 2131361795;
        public static final int key_account = 2131361820;
        public static final int key_message = 2131361821;
        public static final int key_password = 2131361822;
        public static final int left_Text = 2131361798;
        public static final int linear_1 = 2131361823;
        public static final int linear_2 = 2131361827;
        public static final int linear_3 = 2131361819;
        public static final int linear_4 = 2131361829;
        public static final int linear_account = 2131361802;
        public static final int linear_key_board_1 = 2131361832;
        public static final int linear_key_board_2 = 2131361833;
        public static final int linear_message = 2131361809;
        public static final int linear_password = 2131361814;
        public static final int loadding = 2131361891;
        public static final int login_rigester_text = 2131361887;
        public static final int password_edit = 2131361838;
        public static final int password_text = 2131361837;
        public static final int pb = 2131361794;
        public static final int phone_icon = 2131361896;
        public static final int play_progress = 2131361892;
        public static final int play_surface_view = 2131361889;
        public static final int right_Text = 2131361799;
        public static final int show_progress = 2131361797;
        public static final int sure_enter_button = 2131361888;
        public static final int time_progress = 2131361893;
        public static final int tv_1 = 2131361830;
        public static final int tv_dialog_tusi = 2131361834;
        public static final int tv_qr_words = 2131361796;
        public static final int tv_title = 2131361801;
        public static final int tv_wx_type = 2131361793;
        public static final int view_1 = 2131361826;
        public static final int view_2 = 2131361828;
        public static final int view_account = 2131361808;
        public static final int view_message = 2131361813;
        public static final int view_password = 2131361817;
        public static final int wb = 2131361792;
        public static final int webview = 2131361894;
        public static final int ixnonex_icon_left = 2131361895;

        public id() {
        }
    }
}
