package com.privotix.unityplugin;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int fade_in = 2130772009;
        public static int fade_out = 2130772010;
        public static int fade_out_long = 2130772011;
        public static int position_animation = 2130772013;
    }

    public static final class bool {
        private bool() {
        }

        public static int show_splash = 2130968579;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2131034173;
        public static int colorBlack = 2131034174;
        public static int colorPrimary = 2131034175;
        public static int colorPrimaryDark = 2131034176;
        public static int colorText = 2131034177;
        public static int colorWhite = 2131034178;
        public static int color_dialog_content = 2131034179;
        public static int color_dialog_content_prompt = 2131034180;
        public static int color_dialog_gray = 2131034181;
        public static int color_dialog_title = 2131034182;
        public static int color_type_help = 2131034183;
        public static int color_type_info = 2131034184;
        public static int color_type_success = 2131034185;
        public static int color_type_warning = 2131034186;
        public static int color_type_wrong = 2131034187;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099726;
        public static int activity_vertical_margin = 2131099727;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int blackgrad = 2131165369;
        public static int blackscreen = 2131165370;
        public static int dialog_bg = 2131165432;
        public static int label_black = 2131165440;
        public static int loadingpic00 = 2131165453;
        public static int loadingpic01 = 2131165454;
        public static int loadingpic02 = 2131165455;
        public static int loadingpic03 = 2131165456;
        public static int loadingpic04 = 2131165457;
        public static int loadingpic05 = 2131165458;
        public static int loadingpic_dot = 2131165459;
        public static int logo = 2131165460;
        public static int mainbg = 2131165461;
        public static int not = 2131165462;
        public static int progressbar = 2131165476;
        public static int progressbg = 2131165477;
        public static int progressfront = 2131165478;
        public static int sel_btn = 2131165479;
        public static int sel_btn_help = 2131165480;
        public static int sel_btn_info = 2131165481;
        public static int sel_btn_success = 2131165482;
        public static int sel_btn_warning = 2131165483;
        public static int sel_btn_wrong = 2131165484;
        public static int sel_def_gray = 2131165485;
        public static int sel_def_gray_left = 2131165486;
        public static int sel_def_gray_right = 2131165487;
        public static int shape_corners_bottom = 2131165488;
        public static int shape_corners_bottom_normal = 2131165489;
        public static int shape_left_bottom = 2131165490;
        public static int shape_left_bottom_normal = 2131165491;
        public static int shape_right_bottom = 2131165492;
        public static int shape_right_bottom_normal = 2131165493;
        public static int shape_top = 2131165494;
        public static int slogo = 2131165495;
    }

    public static final class id {
        private id() {
        }

        public static int btnPositive = 2131231041;
        public static int extrator_parent = 2131231097;
        public static int llBtnGroup = 2131231142;
        public static int llTop = 2131231143;
        public static int loading = 2131231158;
        public static int logoIv = 2131231159;
        public static int my_relative_layout_id = 2131231171;
        public static int progress_bar = 2131231188;
        public static int progress_bar_label = 2131231189;
        public static int progress_number_label = 2131231192;
        public static int progressbar_view = 2131231193;
        public static int topLayout = 2131231276;
        public static int tvContent = 2131231278;
        public static int tvTitle = 2131231279;
        public static int unitySurfaceView = 2131231307;
    }

    public static final class layout {
        private layout() {
        }

        public static int clear = 2131427461;
        public static int extrat_screen = 2131427468;
        public static int layout_promptdialog = 2131427469;
        public static int layoutmain = 2131427470;
        public static int splash_screen = 2131427489;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131492864;
        public static int app_icon_background = 2131492865;
        public static int app_icon_foreground = 2131492866;
        public static int app_icon_round = 2131492867;
        public static int bule = 2131492868;
        public static int game_icon = 2131492869;
        public static int game_icon_background = 2131492870;
        public static int game_icon_foreground = 2131492871;
        public static int game_icon_round = 2131492872;
        public static int ic_help = 2131492873;
        public static int ic_info = 2131492874;
        public static int ic_launcher = 2131492875;
        public static int ic_launcher_background = 2131492876;
        public static int ic_launcher_foreground = 2131492877;
        public static int ic_launcher_round = 2131492878;
        public static int ic_success = 2131492879;
        public static int ic_wrong = 2131492880;
        public static int icon_warning = 2131492881;
    }

    public static final class string {
        private string() {
        }

        public static int SpaceTips = 2131623941;
        public static int action_settings = 2131623983;
        public static int app_name = 2131624052;
        public static int button_ok = 2131624054;
        public static int com_crashlytics_android_build_id = 2131624055;
        public static int default_web_client_id = 2131624097;
        public static int desc_img = 2131624098;
        public static int facebook_app_id = 2131624099;
        public static int facebook_client_token = 2131624100;
        public static int fb_login_protocol_scheme = 2131624101;
        public static int firebase_database_url = 2131624103;
        public static int gcm_defaultSenderId = 2131624105;
        public static int google_api_key = 2131624106;
        public static int google_app_id = 2131624107;
        public static int google_crash_reporting_api_key = 2131624108;
        public static int google_storage_bucket = 2131624109;
        public static int loading = 2131624114;
        public static int loading_up = 2131624115;
        public static int loading_up2 = 2131624116;
        public static int notification_channelid = 2131624125;
        public static int percent = 2131624126;
        public static int project_id = 2131624128;
        public static int push_notification_channel_id = 2131624129;
        public static int resource_unpack_finished_push = 2131624131;
        public static int server_client_id = 2131624134;
    }

    public static final class style {
        private style() {
        }

        public static int BaseUnityTheme = 2131689634;
        public static int UnityThemeSelector = 2131689757;
        public static int UnityThemeSelector_Translucent = 2131689758;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131820546;
    }
}
