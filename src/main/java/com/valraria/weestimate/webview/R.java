package com.valraria.weestimate.webview;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int down_in = 0x7f04001e;

    public static int down_out = 0x7f04001f;

    public static int fade_in = 0x7f040020;

    public static int fade_out = 0x7f040021;

    public static int flash_in = 0x7f040022;

    public static int flash_out = 0x7f040023;

    public static int gate_anim = 0x7f040027;

    public static int left_out = 0x7f04002a;

    public static int right_in = 0x7f04003e;

    public static int rotate_ic = 0x7f04003f;

    public static int up_in = 0x7f040044;

    public static int up_out = 0x7f040045;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f060023;

    public static int black_overlay = 0x7f06002b;

    public static int colorAccent = 0x7f06003e;

    public static int colorPrimary = 0x7f060040;

    public static int colorPrimaryDark = 0x7f060041;

    public static int darkened_background = 0x7f060057;

    public static int hint_text_color = 0x7f060099;

    public static int main_background = 0x7f06024e;

    public static int time_color = 0x7f06035e;

    public static int tooltip_color = 0x7f060361;

    public static int white = 0x7f060367;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 0x7f070058;

    public static int activity_vertical_margin = 0x7f070059;

    public static int album_cover_height = 0x7f07005a;

    public static int camera_capture_btn_size = 0x7f07005f;

    public static int camera_flash_btn_size = 0x7f070060;

    public static int card_history_image_width = 0x7f070061;

    public static int card_history_maint_text_size = 0x7f070062;

    public static int est_send_btn_height = 0x7f0700a3;

    public static int est_take_photo_size = 0x7f0700a4;

    public static int fab_margin = 0x7f0700c8;

    public static int fab_margin_bottom = 0x7f0700c9;

    public static int fab_size = 0x7f0700ca;

    public static int hint_text_size = 0x7f0700d6;

    public static int history_maint_text_size = 0x7f0700d7;

    public static int ic_history_delete_size = 0x7f0700d8;

    public static int login_dialog_side_margin = 0x7f0700dc;

    public static int login_dialog_title_offset = 0x7f0700dd;

    public static int login_dialog_top_margin = 0x7f0700de;

    public static int main_hint_top_offset = 0x7f07025d;

    public static int nav_header_height = 0x7f070349;

    public static int nav_header_vertical_spacing = 0x7f07034a;

    public static int normal_bigger_text_size = 0x7f07034b;

    public static int order_stage_image_heigth = 0x7f07035b;

    public static int order_stage_image_width = 0x7f07035c;

    public static int order_stage_size = 0x7f07035d;

    public static int running_line_height = 0x7f070365;

    public static int running_line_side_illumination = 0x7f070366;

    public static int running_line_top_illumination = 0x7f070367;

    public static int tooltip_arrow_height = 0x7f07036f;

    public static int tooltip_arrow_width = 0x7f070370;
  }

  public static final class drawable {
    private drawable() {}

    public static int add_image_btn = 0x7f080077;

    public static int apex_logo = 0x7f080078;

    public static int black_horizontal_gradient_btn = 0x7f08007f;

    public static int black_stroke = 0x7f080080;

    public static int black_vertical_gradient_btn = 0x7f080081;

    public static int camera_back_btn_left = 0x7f080093;

    public static int camera_back_btn_rigth = 0x7f080094;

    public static int camera_image = 0x7f080096;

    public static int capture_photo_btn = 0x7f080098;

    public static int ic_action_estimate = 0x7f080105;

    public static int ic_add_photo = 0x7f080106;

    public static int ic_barcode = 0x7f08010c;

    public static int ic_capture_photo_btn = 0x7f080114;

    public static int ic_capture_photo_btn_pressed = 0x7f080115;

    public static int ic_chevron_left = 0x7f080116;

    public static int ic_chevron_rigth = 0x7f080117;

    public static int ic_clear = 0x7f080118;

    public static int ic_clear_black = 0x7f080119;

    public static int ic_export = 0x7f08011f;

    public static int ic_flash_auto = 0x7f080121;

    public static int ic_flash_off = 0x7f080122;

    public static int ic_flash_on = 0x7f080123;

    public static int ic_help = 0x7f080128;

    public static int ic_launcher_background = 0x7f08012b;

    public static int ic_lock_rotation = 0x7f08012d;

    public static int ic_menu_hist = 0x7f080131;

    public static int ic_menu_open_in_browser = 0x7f080132;

    public static int ic_menu_photos = 0x7f080133;

    public static int ic_menu_scan = 0x7f080134;

    public static int ic_menu_settings = 0x7f080135;

    public static int ic_menu_star = 0x7f080136;

    public static int ic_menu_unsend = 0x7f080137;

    public static int ic_next = 0x7f08013e;

    public static int ic_order_complete = 0x7f080140;

    public static int ic_plus = 0x7f080147;

    public static int ic_pref_update = 0x7f080148;

    public static int ic_refresh_black = 0x7f080149;

    public static int ic_screen_rotation = 0x7f08014c;

    public static int ic_send = 0x7f08014e;

    public static int ic_send_arrow = 0x7f08014f;

    public static int ic_share = 0x7f080151;

    public static int ic_success = 0x7f080155;

    public static int image_not_found_car = 0x7f08015c;

    public static int img_road = 0x7f08015d;

    public static int launch_background = 0x7f08015f;

    public static int no_photos = 0x7f08019f;

    public static int order_text_shape = 0x7f0801ae;

    public static int round_rect_add_label = 0x7f0801b4;

    public static int round_rect_black = 0x7f0801b5;

    public static int round_rect_shape = 0x7f0801b6;

    public static int round_rect_white = 0x7f0801b7;

    public static int send_btn = 0x7f0801b9;

    public static int sign_in_btn = 0x7f0801ba;

    public static int smooth_white_gradient = 0x7f0801bb;

    public static int swipe_hand = 0x7f0801bd;

    public static int tooltip_background = 0x7f0801bf;

    public static int tooltip_estimate = 0x7f0801c0;

    public static int white_gradient = 0x7f0801c5;
  }

  public static final class id {
    private id() {}

    public static int altCameraProgressBar = 0x7f0a005e;

    public static int appBarLayout = 0x7f0a0068;

    public static int btn_back = 0x7f0a00b0;

    public static int btn_capture = 0x7f0a00b2;

    public static int btn_finish_land = 0x7f0a00b3;

    public static int btn_finish_port = 0x7f0a00b4;

    public static int btn_flash = 0x7f0a00b5;

    public static int btn_lock = 0x7f0a00b6;

    public static int btn_more_land = 0x7f0a00b7;

    public static int btn_more_port = 0x7f0a00b8;

    public static int btn_ok_land = 0x7f0a00b9;

    public static int btn_ok_port = 0x7f0a00ba;

    public static int btn_retry_land = 0x7f0a00bc;

    public static int btn_retry_port = 0x7f0a00bd;

    public static int camera_const_layout = 0x7f0a00c4;

    public static int camera_gate = 0x7f0a00c5;

    public static int camera_main_layout = 0x7f0a00c6;

    public static int complete_layout = 0x7f0a00e8;

    public static int image_view_preview = 0x7f0a01c3;

    public static int label_btn = 0x7f0a01d2;

    public static int land_preview_btns = 0x7f0a01d4;

    public static int linearLayout = 0x7f0a01e2;

    public static int main_btn_layout = 0x7f0a01f0;

    public static int main_text_land = 0x7f0a01f3;

    public static int main_text_port = 0x7f0a01f4;

    public static int main_web_view = 0x7f0a01f5;

    public static int masked = 0x7f0a01fa;

    public static int orderCameraProgressBar = 0x7f0a026d;

    public static int order_layout = 0x7f0a026e;

    public static int order_text = 0x7f0a026f;

    public static int photo_preview = 0x7f0a0281;

    public static int port_preview_btns = 0x7f0a0286;

    public static int refresh = 0x7f0a029b;

    public static int scroll_layout = 0x7f0a02b0;

    public static int scroll_view = 0x7f0a02b1;

    public static int stack_image = 0x7f0a02e4;

    public static int stage = 0x7f0a02e6;

    public static int stage_text = 0x7f0a02e7;

    public static int text = 0x7f0a0308;

    public static int textureView = 0x7f0a0327;

    public static int viewFinder = 0x7f0a034f;

    public static int visible = 0x7f0a0359;

    public static int web_progress_bar = 0x7f0a035b;

    public static int web_view_drawer_layout = 0x7f0a035d;
  }

  public static final class layout {
    private layout() {}

    public static int activity_web_view = 0x7f0d0026;

    public static int camera_text_two_sides = 0x7f0d002a;

    public static int order_preview2 = 0x7f0d00af;

    public static int order_stage = 0x7f0d00b0;

    public static int photo_preview2 = 0x7f0d00b2;

    public static int photo_stage_line = 0x7f0d00b3;

    public static int progress = 0x7f0d00c9;

    public static int raw_camera = 0x7f0d00cb;

    public static int raw_camera_ng = 0x7f0d00cc;

    public static int stack_view_image = 0x7f0d00d6;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f140026;

    public static int camera_capture_desc = 0x7f140038;

    public static int camera_flash_desc = 0x7f14003b;

    public static int image_preview_desc = 0x7f1400d9;

    public static int photo_preview_finish = 0x7f14017c;

    public static int photo_preview_next_land = 0x7f14017d;

    public static int photo_preview_next_port = 0x7f14017e;

    public static int photo_preview_retry = 0x7f14017f;

    public static int stage_preview_more_land = 0x7f1401db;

    public static int stage_preview_more_port = 0x7f1401dc;

    public static int stage_preview_next_land = 0x7f1401dd;

    public static int take_reg_text = 0x7f1401ea;

    public static int web_view_orientation = 0x7f140203;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f15000f;

    public static int AppTheme_AppBarOverlay = 0x7f150010;

    public static int AppTheme_NoActionBar = 0x7f150013;

    public static int AppTheme_PopupOverlay = 0x7f150014;

    public static int cameraPreviewBtn = 0x7f1504b0;
  }
}
