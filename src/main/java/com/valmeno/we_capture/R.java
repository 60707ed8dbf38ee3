package com.valmeno.we_capture;

public final class R {
    private R() {}

    public static final class anim {
        public static int slide_in = 2130968640;
        public static int slide_in_pop = 2130968641;
        public static int slide_out = 2130968642;
        public static int slide_out_pop = 2130968643;

        private anim() {}
    }

    public static final class color {
        public static int colorAccent = 2131099710;
        public static int colorButtonGreyBg = 2131099711;
        public static int colorPrimary = 2131099712;
        public static int colorPrimaryDark = 2131099713;
        public static int ic_launcher_background = 2131099802;

        private color() {}
    }

    public static final class dimen {
        public static int button_size_big = 2131165276;
        public static int button_size_shutter = 2131165277;
        public static int button_size_small = 2131165278;
        public static int count_down_text_size = 2131165294;
        public static int double_margin = 2131165346;
        public static int fab_margin = 2131165384;
        public static int half_margin = 2131165390;
        public static int medium_margin = 2131165827;

        private dimen() {}
    }

    public static final class drawable {
        public static int bg_button_round = 2131230845;
        public static int bg_options = 2131230846;
        public static int ic_arrow_back = 2131230983;
        public static int ic_cross = 2131231004;
        public static int ic_delete = 2131231005;
        public static int ic_edit = 2131231006;
        public static int ic_exposure = 2131231008;
        public static int ic_flash_auto = 2131231009;
        public static int ic_flash_off = 2131231010;
        public static int ic_flash_on = 2131231011;
        public static int ic_grid_off = 2131231012;
        public static int ic_grid_on = 2131231013;
        public static int ic_hdr_off = 2131231014;
        public static int ic_hdr_on = 2131231015;
        public static int ic_launcher_foreground = 2131231020;
        public static int ic_no_picture = 2131231039;
        public static int ic_outline_camera_enhance = 2131231041;
        public static int ic_outline_camera_front = 2131231042;
        public static int ic_outline_camera_rear = 2131231043;
        public static int ic_pause = 2131231044;
        public static int ic_play = 2131231045;
        public static int ic_replay = 2131231050;
        public static int ic_replay_2 = 2131231051;
        public static int ic_send = 2131231054;
        public static int ic_share = 2131231057;
        public static int ic_take_picture = 2131231062;
        public static int ic_take_video = 2131231063;
        public static int ic_timer_10 = 2131231064;
        public static int ic_timer_3 = 2131231065;
        public static int ic_timer_off = 2131231066;

        private drawable() {}
    }

    public static final class id {
        public static int action_camera_to_preview = 2131361854;
        public static int action_camera_to_video = 2131361855;
        public static int action_settings = 2131361869;
        public static int action_video_to_camera = 2131361874;
        public static int action_video_to_preview = 2131361875;
        public static int action_video_to_preview_video = 2131361876;
        public static int bgBottom = 2131361916;
        public static int bgBottom2 = 2131361917;
        public static int bgTop = 2131361918;
        public static int btnBack = 2131361927;
        public static int btnDelete = 2131361932;
        public static int btnExposure = 2131361936;
        public static int btnFlash = 2131361937;
        public static int btnFlashAuto = 2131361938;
        public static int btnFlashOff = 2131361939;
        public static int btnFlashOn = 2131361940;
        public static int btnGallery = 2131361941;
        public static int btnGrid = 2131361942;
        public static int btnHdr = 2131361943;
        public static int btnPauseResume = 2131361949;
        public static int btnPlay = 2131361950;
        public static int btnRecordVideo = 2131361951;
        public static int btnSend = 2131361954;
        public static int btnShare = 2131361957;
        public static int btnSwitchCamera = 2131361958;
        public static int btnTakePicture = 2131361959;
        public static int btnTimer = 2131361960;
        public static int btnTimer10 = 2131361961;
        public static int btnTimer3 = 2131361962;
        public static int btnTimerOff = 2131361963;
        public static int cameraFragment = 2131361987;
        public static int flExposure = 2131362185;
        public static int fragmentNavHost = 2131362190;
        public static int gridHorizontal1 = 2131362200;
        public static int gridHorizontal2 = 2131362201;
        public static int gridVertical1 = 2131362202;
        public static int gridVertical2 = 2131362203;
        public static int groupGridLines = 2131362204;
        public static int groupPreviewActions = 2131362205;
        public static int imagePlay = 2131362235;
        public static int imagePreview = 2131362236;
        public static int layoutRoot = 2131362262;
        public static int listenAudioFragment = 2131362280;
        public static int llFlashOptions = 2131362281;
        public static int llTimerOptions = 2131362282;
        public static int nav_host = 2131362365;
        public static int pagerPhotos = 2131362421;
        public static int player_view = 2131362436;
        public static int previewFragment = 2131362446;
        public static int previewOnlyFragment = 2131362447;
        public static int previewVideoFragment = 2131362448;
        public static int sliderExposure = 2131362510;
        public static int tvCountDown = 2131362622;
        public static int videoFragment = 2131362635;
        public static int viewBg2 = 2131362638;
        public static int viewFinder = 2131362639;

        private id() {}
    }

    public static final class layout {
        public static int activity_camerax = 2131558429;
        public static int fragment_audio = 2131558479;
        public static int fragment_camera = 2131558481;
        public static int fragment_preview = 2131558484;
        public static int fragment_preview_only = 2131558485;
        public static int fragment_preview_video = 2131558486;
        public static int fragment_video = 2131558488;
        public static int item_picture = 2131558500;

        private layout() {}
    }

    public static final class menu {
        public static int menu_main = 2131689479;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_round = 2131755011;

        private mipmap() {}
    }

    public static final class navigation {
        public static int nav_graph = 2131820544;

        private navigation() {}
    }

    public static final class string {
        public static int action_settings = 2132017182;
        public static int app_name = 2132017190;
        public static int cb_open_gallery = 2132017225;
        public static int cb_switch = 2132017226;
        public static int cb_timer = 2132017227;
        public static int cd_take_picture = 2132017228;
        public static int hello_blank_fragment = 2132017361;
        public static int label_ok = 2132017376;
        public static int message_no_permissions = 2132017443;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2132082703;
        public static int AppTheme_AppBarOverlay = 2132082704;
        public static int AppTheme_NoActionBar = 2132082707;
        public static int AppTheme_PopupOverlay = 2132082708;

        private style() {}
    }
}
