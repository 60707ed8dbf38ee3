package com.valraria.weestimate.main;

public final class R {
  public static final class anim {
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

    private anim() {}
  }

  public static final class array {
    public static int opts = 0x7f030001;

    public static int opts_values = 0x7f030002;

    private array() {}
  }

  public static final class color {
    public static int black = 0x7f060023;

    public static int black_overlay = 0x7f06002b;

    public static int colorAccent = 0x7f06003e;

    public static int colorPrimary = 0x7f060040;

    public static int colorPrimaryDark = 0x7f060041;

    public static int darkened_background = 0x7f060057;

    public static int design_textinput_error_color_light = 0x7f06007e;

    public static int fab_color = 0x7f06008e;

    public static int hint_text_color = 0x7f060099;

    public static int main_background = 0x7f06024e;

    public static int time_color = 0x7f06035e;

    public static int tooltip_color = 0x7f060361;

    public static int white = 0x7f060367;

    private color() {}
  }

  public static final class dimen {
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

    private dimen() {}
  }

  public static final class drawable {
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

    public static int login_gradient = 0x7f080161;

    public static int login_logo = 0x7f080162;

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

    private drawable() {}
  }

  public static final class id {
    public static int acrivity_drawer_layout = 0x7f0a0031;

    public static int acrivity_nav_view = 0x7f0a0032;

    public static int action_clear = 0x7f0a0040;

    public static int action_help = 0x7f0a0044;

    public static int action_next = 0x7f0a004b;

    public static int action_search = 0x7f0a004c;

    public static int action_share = 0x7f0a004e;

    public static int action_take_photo = 0x7f0a004f;

    public static int action_update_data = 0x7f0a0051;

    public static int altCameraProgressBar = 0x7f0a005e;

    public static int apex_app_bar_toolbar = 0x7f0a0066;

    public static int apex_drawing_view = 0x7f0a0067;

    public static int app_bar_toolbar = 0x7f0a0069;

    public static int app_bar_toolbar_est = 0x7f0a006a;

    public static int app_bar_toolbar_hist = 0x7f0a006b;

    public static int btn_add = 0x7f0a00af;

    public static int btn_back = 0x7f0a00b0;

    public static int btn_cancel = 0x7f0a00b1;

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

    public static int camera_gate = 0x7f0a00c5;

    public static int camera_main_layout = 0x7f0a00c6;

    public static int card_history_progress = 0x7f0a00ca;

    public static int card_image = 0x7f0a00cb;

    public static int card_view = 0x7f0a00cc;

    public static int clean_btn = 0x7f0a00de;

    public static int complete_layout = 0x7f0a00e8;

    public static int content = 0x7f0a00ed;

    public static int content_frame = 0x7f0a00ef;

    public static int coordinator_layout = 0x7f0a00f3;

    public static int date_picker = 0x7f0a0101;

    public static int delete_icon = 0x7f0a0108;

    public static int dialog_login = 0x7f0a0111;

    public static int dialog_password = 0x7f0a0112;

    public static int drawing_view = 0x7f0a0123;

    public static int edit_progress_bar_hist = 0x7f0a012a;

    public static int empty_label = 0x7f0a012f;

    public static int estimate_send_btn = 0x7f0a0135;

    public static int first_group = 0x7f0a017f;

    public static int got_it_btn = 0x7f0a0195;

    public static int history_body = 0x7f0a01a9;

    public static int history_date = 0x7f0a01aa;

    public static int history_empty_label = 0x7f0a01ab;

    public static int history_recycler_view = 0x7f0a01ac;

    public static int history_title = 0x7f0a01ad;

    public static int image_text = 0x7f0a01bf;

    public static int image_view_preview = 0x7f0a01c3;

    public static int include = 0x7f0a01c5;

    public static int label_btn = 0x7f0a01d2;

    public static int land_preview_btns = 0x7f0a01d4;

    public static int layout_tab = 0x7f0a01d7;

    public static int linearLayout2 = 0x7f0a01e3;

    public static int linearLayout4 = 0x7f0a01e4;

    public static int main_btn_layout = 0x7f0a01f0;

    public static int main_card_text = 0x7f0a01f1;

    public static int main_part = 0x7f0a01f2;

    public static int main_text_land = 0x7f0a01f3;

    public static int main_text_port = 0x7f0a01f4;

    public static int marquee_text_view = 0x7f0a01f9;

    public static int masked = 0x7f0a01fa;

    public static int menu_email = 0x7f0a0214;

    public static int menu_user_name = 0x7f0a0215;

    public static int meta_tpl_container = 0x7f0a0217;

    public static int nav_custom_photo = 0x7f0a023a;

    public static int nav_custom_scan = 0x7f0a023b;

    public static int nav_history = 0x7f0a023c;

    public static int nav_login = 0x7f0a023f;

    public static int nav_new_estimate = 0x7f0a0240;

    public static int nav_rate = 0x7f0a0241;

    public static int nav_repair = 0x7f0a0242;

    public static int nav_scan = 0x7f0a0243;

    public static int nav_setting = 0x7f0a0244;

    public static int nav_unsend = 0x7f0a0245;

    public static int orderCameraProgressBar = 0x7f0a026d;

    public static int order_layout = 0x7f0a026e;

    public static int order_text = 0x7f0a026f;

    public static int orm_upload_switch = 0x7f0a0270;

    public static int photo_preview = 0x7f0a0281;

    public static int port_preview_btns = 0x7f0a0286;

    public static int pref_toolbar = 0x7f0a0289;

    public static int pt_part_switch = 0x7f0a0294;

    public static int pt_upload_switch = 0x7f0a0295;

    public static int quick_create_btn = 0x7f0a0296;

    public static int recycler_view = 0x7f0a029a;

    public static int refresh = 0x7f0a029b;

    public static int running_line = 0x7f0a02a5;

    public static int scroll_layout = 0x7f0a02b0;

    public static int scroll_view = 0x7f0a02b1;

    public static int second_card_text = 0x7f0a02bd;

    public static int second_group = 0x7f0a02be;

    public static int stack_image = 0x7f0a02e4;

    public static int stack_view = 0x7f0a02e5;

    public static int stage = 0x7f0a02e6;

    public static int stage_text = 0x7f0a02e7;

    public static int status_card_text = 0x7f0a02f0;

    public static int take_photo = 0x7f0a0307;

    public static int textView6 = 0x7f0a0317;

    public static int textureView = 0x7f0a0327;

    public static int time_card_text = 0x7f0a032b;

    public static int time_picker = 0x7f0a032c;

    public static int tooltip_text = 0x7f0a0331;

    public static int upload_layout = 0x7f0a0347;

    public static int view_foreground = 0x7f0a0351;

    public static int view_pager = 0x7f0a0353;

    public static int visible = 0x7f0a0359;

    public static int web_progress_bar = 0x7f0a035b;

    public static int web_view = 0x7f0a035c;

    private id() {}
  }

  public static final class layout {
    public static int activity_apex = 0x7f0d001c;

    public static int activity_drawing = 0x7f0d001e;

    public static int activity_estimate = 0x7f0d001f;

    public static int activity_history = 0x7f0d0021;

    public static int activity_main = 0x7f0d0022;

    public static int activity_settings = 0x7f0d0023;

    public static int activity_text_camera = 0x7f0d0024;

    public static int app_bar_main = 0x7f0d0027;

    public static int barcode = 0x7f0d0028;

    public static int camera_help = 0x7f0d0029;

    public static int card_history_list_item = 0x7f0d002b;

    public static int content_main = 0x7f0d002c;

    public static int dialog_date_time = 0x7f0d003e;

    public static int dialog_login = 0x7f0d003f;

    public static int est_edit_text_list_item = 0x7f0d0041;

    public static int estimate_tooltip = 0x7f0d0042;

    public static int help_tooltip = 0x7f0d005d;

    public static int history_list_item = 0x7f0d005f;

    public static int nav_header_main = 0x7f0d009b;

    public static int order_element = 0x7f0d00ac;

    public static int order_main_text = 0x7f0d00ad;

    public static int order_preview = 0x7f0d00ae;

    public static int order_stage = 0x7f0d00b0;

    public static int photo_preview = 0x7f0d00b1;

    public static int pref_category = 0x7f0d00b4;

    public static int prefs_caps_edit = 0x7f0d00c5;

    public static int prefs_edit_text = 0x7f0d00c6;

    public static int prefs_email_edit = 0x7f0d00c7;

    public static int prefs_password_edit = 0x7f0d00c8;

    public static int raw_camera = 0x7f0d00cb;

    public static int running_line = 0x7f0d00cf;

    public static int stack_view_image = 0x7f0d00d6;

    private layout() {}
  }

  public static final class menu {
    public static int activity_custom_menu = 0x7f0f0000;

    public static int activity_main_menu = 0x7f0f0001;

    public static int apex_menu = 0x7f0f0002;

    public static int drawing_menu = 0x7f0f0003;

    public static int estimate_menu = 0x7f0f0004;

    public static int history_menu = 0x7f0f0005;

    public static int main = 0x7f0f0006;

    private menu() {}
  }

  public static final class string {
    public static int acc_code_match_error = 0x7f14001b;

    public static int account_code_hint = 0x7f14001c;

    public static int action_choose_gallery_photo = 0x7f14001d;

    public static int action_take_photo = 0x7f14001f;

    public static int activity_result_error = 0x7f140020;

    public static int add_photo_tooltip = 0x7f140021;

    public static int address_desc = 0x7f140022;

    public static int apex_cancel = 0x7f140024;

    public static int apex_check_agreement = 0x7f140025;

    public static int app_name = 0x7f140026;

    public static int app_password_hint = 0x7f140027;

    public static int back_pressed_text = 0x7f14002a;

    public static int camera_capture_desc = 0x7f140038;

    public static int camera_error_title = 0x7f14003a;

    public static int camera_flash_desc = 0x7f14003b;

    public static int can_not_get_keys = 0x7f14003c;

    public static int can_not_open_activity = 0x7f14003d;

    public static int cannot_create_folder = 0x7f14003e;

    public static int cannot_create_pdf = 0x7f14003f;

    public static int cannot_save_photo = 0x7f140040;

    public static int card_address = 0x7f140041;

    public static int card_claim = 0x7f140042;

    public static int card_customer = 0x7f140043;

    public static int card_job_num = 0x7f140044;

    public static int card_message = 0x7f140045;

    public static int card_phone = 0x7f140046;

    public static int card_registration = 0x7f140047;

    public static int cart_history_image_desc = 0x7f140048;

    public static int claim_desc = 0x7f140050;

    public static int clean_history = 0x7f140051;

    public static int created_by_hint = 0x7f140068;

    public static int credentials_not_set = 0x7f140069;

    public static int customer_desc = 0x7f14006a;

    public static int days_abbr = 0x7f14006b;

    public static int default_camera_permission_error = 0x7f14006c;

    public static int dialog_login = 0x7f14006f;

    public static int dialog_password = 0x7f140070;

    public static int discard_btn = 0x7f140071;

    public static int email_desc = 0x7f140072;

    public static int email_hint = 0x7f140073;

    public static int empty_login = 0x7f140074;

    public static int empty_password = 0x7f140075;

    public static int empty_photo_path = 0x7f140076;

    public static int empty_share_list = 0x7f140077;

    public static int empty_share_list_error = 0x7f140078;

    public static int encode_photos = 0x7f140079;

    public static int encode_scan = 0x7f14007a;

    public static int error_field_required = 0x7f14007c;

    public static int error_on_save = 0x7f14007e;

    public static int est_delete_message = 0x7f14007f;

    public static int est_not_received = 0x7f140080;

    public static int est_send_btn = 0x7f140081;

    public static int est_switch_orm = 0x7f140082;

    public static int est_switch_pt = 0x7f140083;

    public static int est_switch_pt_part = 0x7f140084;

    public static int est_tutorial_tooltip = 0x7f140085;

    public static int estimate_disappeared = 0x7f140086;

    public static int exception_title = 0x7f140088;

    public static int export_photos_show_in_gallery = 0x7f1400bf;

    public static int export_text = 0x7f1400c0;

    public static int ext_login_cancel = 0x7f1400c2;

    public static int ext_upload = 0x7f1400c3;

    public static int fail_find_est = 0x7f1400c6;

    public static int fail_update_acc = 0x7f1400c7;

    public static int fill_any_edittext = 0x7f1400c8;

    public static int fill_edittext = 0x7f1400c9;

    public static int gallery_no_image = 0x7f1400cb;

    public static int history_delete_text = 0x7f1400d3;

    public static int history_description = 0x7f1400d4;

    public static int history_hint = 0x7f1400d5;

    public static int hour_abbr = 0x7f1400d7;

    public static int image_preview_desc = 0x7f1400d9;

    public static int incorrect_email = 0x7f1400db;

    public static int info_title = 0x7f1400dc;

    public static int internal_error = 0x7f1400dd;

    public static int internet_error = 0x7f1400de;

    public static int load_page_error = 0x7f1400e2;

    public static int login_btn_text = 0x7f1400e3;

    public static int login_ext = 0x7f1400e4;

    public static int login_ext_fail = 0x7f1400e5;

    public static int login_fail = 0x7f1400e6;

    public static int logo_text = 0x7f1400e7;

    public static int lost_all_photos = 0x7f1400e8;

    public static int lost_all_videos = 0x7f1400e9;

    public static int main_tutorial_tooltip = 0x7f1400fa;

    public static int menu_custom_photo = 0x7f140111;

    public static int menu_custom_scans = 0x7f140112;

    public static int menu_drawing_clear = 0x7f140113;

    public static int menu_drawing_next = 0x7f140114;

    public static int menu_est_share = 0x7f140115;

    public static int menu_est_take_photo = 0x7f140116;

    public static int menu_hist_help = 0x7f140117;

    public static int menu_hist_search = 0x7f140118;

    public static int menu_history = 0x7f140119;

    public static int menu_main_update_fields = 0x7f14011a;

    public static int menu_new_estimates = 0x7f14011b;

    public static int menu_rate_us = 0x7f14011c;

    public static int menu_repair_photos = 0x7f14011d;

    public static int menu_scan_document = 0x7f14011e;

    public static int menu_settings = 0x7f14011f;

    public static int menu_unsent = 0x7f140120;

    public static int menu_website_login = 0x7f140121;

    public static int message_desc = 0x7f140122;

    public static int min_length_error = 0x7f140124;

    public static int minutes_abbr = 0x7f140125;

    public static int missing_internet_connection = 0x7f140126;

    public static int navigation_drawer_close = 0x7f140167;

    public static int navigation_drawer_open = 0x7f140168;

    public static int new_design_dialog_body = 0x7f140169;

    public static int new_design_dialog_negative_btn = 0x7f14016a;

    public static int new_design_dialog_positive_btn = 0x7f14016b;

    public static int new_design_dialog_title = 0x7f14016c;

    public static int no_btn = 0x7f14016d;

    public static int not_implemented = 0x7f14016e;

    public static int nowaday_abbr = 0x7f140170;

    public static int null_camera_error = 0x7f140171;

    public static int null_message = 0x7f140172;

    public static int permission_camera = 0x7f140178;

    public static int permission_storage = 0x7f140179;

    public static int permission_video = 0x7f14017a;

    public static int phone_desc = 0x7f14017b;

    public static int photo_preview_finish = 0x7f14017c;

    public static int photo_preview_next_land = 0x7f14017d;

    public static int photo_preview_next_port = 0x7f14017e;

    public static int photo_preview_retry = 0x7f14017f;

    public static int pref_acc_category = 0x7f140180;

    public static int pref_acc_code = 0x7f140181;

    public static int pref_add_text_sum = 0x7f140182;

    public static int pref_add_text_title = 0x7f140183;

    public static int pref_advanced_screen_sum = 0x7f140184;

    public static int pref_advanced_screen_title = 0x7f140185;

    public static int pref_alt_upload_sum = 0x7f140186;

    public static int pref_alt_upload_title = 0x7f140187;

    public static int pref_apexpdf_sum = 0x7f140188;

    public static int pref_apexpdf_title = 0x7f140189;

    public static int pref_app_pass = 0x7f14018a;

    public static int pref_auto_send_sum = 0x7f14018b;

    public static int pref_auto_send_title = 0x7f14018c;

    public static int pref_better_quality_sum = 0x7f14018d;

    public static int pref_better_quality_title = 0x7f14018e;

    public static int pref_camera_fix_sum = 0x7f14018f;

    public static int pref_camera_fix_title = 0x7f140190;

    public static int pref_camera_preview_sum = 0x7f140191;

    public static int pref_camera_preview_title = 0x7f140192;

    public static int pref_country = 0x7f140193;

    public static int pref_create_by_sum = 0x7f140194;

    public static int pref_create_by_title = 0x7f140195;

    public static int pref_custom_camera_sum = 0x7f140196;

    public static int pref_custom_camera_title = 0x7f140197;

    public static int pref_custom_mode_sum = 0x7f140198;

    public static int pref_custom_mode_title = 0x7f140199;

    public static int pref_debug_logs_sum = 0x7f14019a;

    public static int pref_debug_logs_title = 0x7f14019b;

    public static int pref_email_sum = 0x7f14019c;

    public static int pref_email_title = 0x7f14019d;

    public static int pref_export_sum = 0x7f14019e;

    public static int pref_export_title = 0x7f14019f;

    public static int pref_login_screen_sum = 0x7f1401a0;

    public static int pref_login_screen_title = 0x7f1401a1;

    public static int pref_main_category = 0x7f1401a2;

    public static int pref_new_design_sum = 0x7f1401a3;

    public static int pref_new_design_title = 0x7f1401a4;

    public static int pref_orm_category = 0x7f1401a5;

    public static int pref_orm_login = 0x7f1401a6;

    public static int pref_orm_pass = 0x7f1401a7;

    public static int pref_pt_category = 0x7f1401a8;

    public static int pref_pt_login = 0x7f1401a9;

    public static int pref_pt_pass = 0x7f1401aa;

    public static int pref_recognize_registration_sum = 0x7f1401ab;

    public static int pref_recognize_registration_title = 0x7f1401ac;

    public static int pref_reg_barcode_sum = 0x7f1401ad;

    public static int pref_reg_barcode_title = 0x7f1401ae;

    public static int pref_signature_sum = 0x7f1401af;

    public static int pref_signature_title = 0x7f1401b0;

    public static int pref_slow_connection_sum = 0x7f1401b1;

    public static int pref_slow_connection_title = 0x7f1401b2;

    public static int pref_smaller_images_sum = 0x7f1401b3;

    public static int pref_smaller_images_title = 0x7f1401b4;

    public static int pref_smart_scan_sum = 0x7f1401b5;

    public static int pref_smart_scan_title = 0x7f1401b6;

    public static int pref_stages_sum = 0x7f1401b7;

    public static int pref_stages_title = 0x7f1401b8;

    public static int pref_test_url_sum = 0x7f1401b9;

    public static int pref_test_url_title = 0x7f1401ba;

    public static int pref_timestamp_sum = 0x7f1401bb;

    public static int pref_timestamp_title = 0x7f1401bc;

    public static int pref_update_custom_sum = 0x7f1401bd;

    public static int pref_update_custom_title = 0x7f1401be;

    public static int pref_version_title = 0x7f1401bf;

    public static int pref_web_view_sum = 0x7f1401c0;

    public static int pref_web_view_title = 0x7f1401c1;

    public static int ref_desc = 0x7f1401c5;

    public static int reg_desc = 0x7f1401c6;

    public static int save_btn = 0x7f1401c8;

    public static int save_dialog = 0x7f1401c9;

    public static int select_dialog_title = 0x7f1401cf;

    public static int send_btn = 0x7f1401d0;

    public static int server_data_error = 0x7f1401d2;

    public static int share_error = 0x7f1401d3;

    public static int share_title = 0x7f1401d4;

    public static int show_btn = 0x7f1401d5;

    public static int signature_cancel = 0x7f1401d8;

    public static int signature_error_dialog = 0x7f1401d9;

    public static int sorry_title = 0x7f1401da;

    public static int stage_preview_more_land = 0x7f1401db;

    public static int stage_preview_more_port = 0x7f1401dc;

    public static int stage_preview_next_land = 0x7f1401dd;

    public static int status_template = 0x7f1401df;

    public static int subsidiary_hint = 0x7f1401e2;

    public static int success_export_text = 0x7f1401e4;

    public static int success_export_title = 0x7f1401e5;

    public static int success_title = 0x7f1401e6;

    public static int success_update_acc = 0x7f1401e7;

    public static int success_upload_body = 0x7f1401e8;

    public static int take_reg_text = 0x7f1401ea;

    public static int tips_title = 0x7f1401eb;

    public static int title_activity_drawing = 0x7f1401ec;

    public static int title_activity_login = 0x7f1401ee;

    public static int title_custom_photo = 0x7f1401ef;

    public static int title_custom_scan = 0x7f1401f0;

    public static int title_history = 0x7f1401f1;

    public static int title_new_estimate = 0x7f1401f2;

    public static int title_repair = 0x7f1401f4;

    public static int title_scan = 0x7f1401f5;

    public static int title_unsent = 0x7f1401f6;

    public static int try_again_btn = 0x7f1401f7;

    public static int undo_text = 0x7f1401f8;

    public static int unsent_desc = 0x7f1401f9;

    public static int update_server_data = 0x7f1401fa;

    public static int updated_custom_fields = 0x7f1401fb;

    public static int upload_photos = 0x7f1401fc;

    public static int upload_timeout = 0x7f1401fd;

    public static int upload_videos = 0x7f1401fe;

    public static int wait_text = 0x7f140201;

    public static int warning_title = 0x7f140202;

    public static int weeks_abbr = 0x7f140204;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f15000f;

    public static int AppTheme_AppBarOverlay = 0x7f150010;

    public static int AppTheme_Dialog = 0x7f150011;

    public static int AppTheme_Dialog_Alert = 0x7f150012;

    public static int AppTheme_NoActionBar = 0x7f150013;

    public static int AppTheme_PopupOverlay = 0x7f150014;

    public static int cameraPreviewBtn = 0x7f1504b0;

    private style() {}
  }

  private R() {}

  public static final class xml {
    public static int preferences = 0x7f170002;

    private xml() {}
  }
}
