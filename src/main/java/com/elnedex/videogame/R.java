package com.elnedex.videogame;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int buttonTextColor = 0x7f0300a1;

    public static int cellBackground = 0x7f0300b7;

    public static int earnedAchievementBackgroundColor = 0x7f0301c9;

    public static int headerColor = 0x7f03024d;

    public static int lightTextColor = 0x7f0302f9;

    public static int popupBackgroundColor = 0x7f0303d2;

    public static int primaryTextColor = 0x7f0303dd;

    public static int recyclerBackground = 0x7f0303f1;

    public static int secondaryTextColor = 0x7f03040c;

    public static int separatorColor = 0x7f03041a;

    public static int tabBarBackgroundColor = 0x7f03047c;

    public static int toolbarBackgroundColor = 0x7f03050d;

    public static int toolbarTextColor = 0x7f030512;

    public static int unearnedAchievementBackgroundColor = 0x7f030547;

    public static int whiteDayColorNight = 0x7f03055e;
  }

  public static final class color {
    private color() {}

    public static int achievement_unearned_border = 0x7f05001b;

    public static int achievement_unearned_text = 0x7f05001c;

    public static int aqua = 0x7f05001f;

    public static int black = 0x7f050024;

    public static int blue = 0x7f050025;

    public static int darker_yellow = 0x7f050064;

    public static int fuchsia = 0x7f050095;

    public static int gray = 0x7f050096;

    public static int green = 0x7f050097;

    public static int grid_header = 0x7f050098;

    public static int lime = 0x7f05009b;

    public static int maroon = 0x7f05024c;

    public static int navy = 0x7f050328;

    public static int olive = 0x7f05032c;

    public static int purple = 0x7f050335;

    public static int red = 0x7f050336;

    public static int silver = 0x7f05033d;

    public static int star_rating = 0x7f05033e;

    public static int teal = 0x7f050345;

    public static int test = 0x7f050346;

    public static int transparent = 0x7f050349;

    public static int transparent_black_hex_1 = 0x7f05034a;

    public static int transparent_black_hex_10 = 0x7f05034b;

    public static int transparent_black_hex_11 = 0x7f05034c;

    public static int transparent_black_hex_12 = 0x7f05034d;

    public static int transparent_black_hex_13 = 0x7f05034e;

    public static int transparent_black_hex_14 = 0x7f05034f;

    public static int transparent_black_hex_15 = 0x7f050350;

    public static int transparent_black_hex_2 = 0x7f050351;

    public static int transparent_black_hex_3 = 0x7f050352;

    public static int transparent_black_hex_4 = 0x7f050353;

    public static int transparent_black_hex_5 = 0x7f050354;

    public static int transparent_black_hex_6 = 0x7f050355;

    public static int transparent_black_hex_7 = 0x7f050356;

    public static int transparent_black_hex_8 = 0x7f050357;

    public static int transparent_black_hex_9 = 0x7f050358;

    public static int transparent_black_percent_10 = 0x7f050359;

    public static int transparent_black_percent_15 = 0x7f05035a;

    public static int transparent_black_percent_20 = 0x7f05035b;

    public static int transparent_black_percent_25 = 0x7f05035c;

    public static int transparent_black_percent_30 = 0x7f05035d;

    public static int transparent_black_percent_35 = 0x7f05035e;

    public static int transparent_black_percent_40 = 0x7f05035f;

    public static int transparent_black_percent_45 = 0x7f050360;

    public static int transparent_black_percent_5 = 0x7f050361;

    public static int transparent_black_percent_50 = 0x7f050362;

    public static int transparent_black_percent_55 = 0x7f050363;

    public static int transparent_black_percent_60 = 0x7f050364;

    public static int transparent_black_percent_65 = 0x7f050365;

    public static int transparent_black_percent_70 = 0x7f050366;

    public static int transparent_black_percent_75 = 0x7f050367;

    public static int transparent_black_percent_80 = 0x7f050368;

    public static int transparent_black_percent_85 = 0x7f050369;

    public static int transparent_black_percent_90 = 0x7f05036a;

    public static int transparent_black_percent_95 = 0x7f05036b;

    public static int transparent_white_hex_1 = 0x7f05036c;

    public static int transparent_white_hex_10 = 0x7f05036d;

    public static int transparent_white_hex_11 = 0x7f05036e;

    public static int transparent_white_hex_12 = 0x7f05036f;

    public static int transparent_white_hex_13 = 0x7f050370;

    public static int transparent_white_hex_14 = 0x7f050371;

    public static int transparent_white_hex_15 = 0x7f050372;

    public static int transparent_white_hex_2 = 0x7f050373;

    public static int transparent_white_hex_3 = 0x7f050374;

    public static int transparent_white_hex_4 = 0x7f050375;

    public static int transparent_white_hex_5 = 0x7f050376;

    public static int transparent_white_hex_6 = 0x7f050377;

    public static int transparent_white_hex_7 = 0x7f050378;

    public static int transparent_white_hex_8 = 0x7f050379;

    public static int transparent_white_hex_9 = 0x7f05037a;

    public static int transparent_white_percent_10 = 0x7f05037b;

    public static int transparent_white_percent_15 = 0x7f05037c;

    public static int transparent_white_percent_20 = 0x7f05037d;

    public static int transparent_white_percent_25 = 0x7f05037e;

    public static int transparent_white_percent_30 = 0x7f05037f;

    public static int transparent_white_percent_35 = 0x7f050380;

    public static int transparent_white_percent_40 = 0x7f050381;

    public static int transparent_white_percent_45 = 0x7f050382;

    public static int transparent_white_percent_5 = 0x7f050383;

    public static int transparent_white_percent_50 = 0x7f050384;

    public static int transparent_white_percent_55 = 0x7f050385;

    public static int transparent_white_percent_60 = 0x7f050386;

    public static int transparent_white_percent_65 = 0x7f050387;

    public static int transparent_white_percent_70 = 0x7f050388;

    public static int transparent_white_percent_75 = 0x7f050389;

    public static int transparent_white_percent_80 = 0x7f05038a;

    public static int transparent_white_percent_85 = 0x7f05038b;

    public static int transparent_white_percent_90 = 0x7f05038c;

    public static int transparent_white_percent_95 = 0x7f05038d;

    public static int white = 0x7f0503a9;

    public static int yellow = 0x7f0503aa;
  }

  public static final class dimen {
    private dimen() {}

    public static int cell_height = 0x7f060078;

    public static int cell_text_size = 0x7f060079;

    public static int fab_margin = 0x7f0600c7;
  }

  public static final class drawable {
    private drawable() {}

    public static int arrow = 0x7f070078;

    public static int cell_display_badge = 0x7f070083;

    public static int cloud_sync = 0x7f070084;

    public static int collection_view_spacer = 0x7f070085;

    public static int collectors_tab_badge = 0x7f070086;

    public static int cursor = 0x7f0700b1;

    public static int divider = 0x7f0700b7;

    public static int everything_icon = 0x7f0700b8;

    public static int explore_options_badge = 0x7f0700b9;

    public static int facebook_like_badge = 0x7f0700ba;

    public static int facebook_share_badge = 0x7f0700bb;

    public static int filter_badge = 0x7f0700bc;

    public static int google_review_badge = 0x7f0701bb;

    public static int ic_actionfigure = 0x7f0701be;

    public static int ic_add = 0x7f0701bf;

    public static int ic_alcohol = 0x7f0701c0;

    public static int ic_arrow_right = 0x7f0701c2;

    public static int ic_art = 0x7f0701c3;

    public static int ic_boardgame = 0x7f0701c4;

    public static int ic_bobblehead = 0x7f0701c5;

    public static int ic_book = 0x7f0701c6;

    public static int ic_camera = 0x7f0701ce;

    public static int ic_circle_check = 0x7f0701cf;

    public static int ic_coin = 0x7f0701d2;

    public static int ic_comic = 0x7f0701d3;

    public static int ic_crop = 0x7f0701d4;

    public static int ic_currency = 0x7f0701d5;

    public static int ic_custom = 0x7f0701d6;

    public static int ic_date_picker = 0x7f0701d7;

    public static int ic_disclosure = 0x7f0701d9;

    public static int ic_doll = 0x7f0701da;

    public static int ic_dollar_symbol = 0x7f0701db;

    public static int ic_estimated_value = 0x7f0701dc;

    public static int ic_funko = 0x7f0701dd;

    public static int ic_home = 0x7f0701de;

    public static int ic_launcher_background = 0x7f0701e0;

    public static int ic_launcher_foreground = 0x7f0701e1;

    public static int ic_lego = 0x7f0701e2;

    public static int ic_lock = 0x7f0701e3;

    public static int ic_long_text = 0x7f0701e4;

    public static int ic_magazine = 0x7f0701e8;

    public static int ic_menu = 0x7f0701e9;

    public static int ic_movie = 0x7f0701ea;

    public static int ic_music = 0x7f0701ef;

    public static int ic_my_search = 0x7f0701f0;

    public static int ic_nav_switch = 0x7f0701f1;

    public static int ic_nav_wishlist = 0x7f0701f2;

    public static int ic_near_me = 0x7f0701f3;

    public static int ic_ornament = 0x7f0701f4;

    public static int ic_pez = 0x7f0701f6;

    public static int ic_photo_library = 0x7f0701f9;

    public static int ic_pin = 0x7f0701fa;

    public static int ic_plane = 0x7f0701fb;

    public static int ic_playmobil = 0x7f0701fc;

    public static int ic_plush = 0x7f0701fd;

    public static int ic_puzzle = 0x7f0701fe;

    public static int ic_quantity = 0x7f0701ff;

    public static int ic_report_problem = 0x7f070200;

    public static int ic_share = 0x7f070203;

    public static int ic_shoe = 0x7f070204;

    public static int ic_snowglobe = 0x7f070205;

    public static int ic_stamp = 0x7f070206;

    public static int ic_star_rating = 0x7f070207;

    public static int ic_starwars = 0x7f070208;

    public static int ic_stat_onesignal_default = 0x7f07020d;

    public static int ic_text_fields = 0x7f07020f;

    public static int ic_text_list = 0x7f070210;

    public static int ic_toggle = 0x7f070211;

    public static int ic_toycar = 0x7f070212;

    public static int ic_train = 0x7f070213;

    public static int ic_videogame = 0x7f070214;

    public static int ic_watch = 0x7f070215;

    public static int ic_wine = 0x7f070216;

    public static int icon_3d_background = 0x7f070217;

    public static int icon_loaned_background = 0x7f070218;

    public static int icon_one_background = 0x7f070219;

    public static int icon_preordered_background = 0x7f07021a;

    public static int icon_quantity_background = 0x7f07021b;

    public static int img1x1 = 0x7f07021c;

    public static int items_1000_badge = 0x7f070220;

    public static int items_100_badge = 0x7f070221;

    public static int items_10_badge = 0x7f070222;

    public static int items_250_badge = 0x7f070223;

    public static int items_25_badge = 0x7f070224;

    public static int items_500_badge = 0x7f070225;

    public static int items_750_badge = 0x7f070226;

    public static int layout_border = 0x7f070227;

    public static int logo = 0x7f070228;

    public static int opened_25_badge = 0x7f07027c;

    public static int oval_background = 0x7f07027d;

    public static int pager_selected = 0x7f07027e;

    public static int placeholder = 0x7f07027f;

    public static int pro_badge = 0x7f070280;

    public static int read_faq_badge = 0x7f070281;

    public static int review_badge = 0x7f070282;

    public static int ripple = 0x7f070283;

    public static int rounded_button = 0x7f070284;

    public static int secondary_sort_badge = 0x7f070285;

    public static int section_count_background = 0x7f070286;

    public static int shake_to_select_badge = 0x7f070287;

    public static int social_butterfly_badge = 0x7f070288;

    public static int text_view_border = 0x7f07028a;

    public static int twitter_follow_badge = 0x7f07028e;

    public static int twitter_tweet_badge = 0x7f07028f;

    public static int unlocked_desktop_badge = 0x7f0702a3;

    public static int unlocked_pro_badge = 0x7f0702a4;

    public static int wishlist_items_5_badge = 0x7f0702a6;

    public static int wishlist_share_badge = 0x7f0702a7;
  }

  public static final class id {
    private id() {}

    public static int FirstFragment = 0x7f080005;

    public static int SecondFragment = 0x7f08000d;

    public static int aSwitch = 0x7f080010;

    public static int accessory_container = 0x7f080033;

    public static int action_FirstFragment_to_SecondFragment = 0x7f080038;

    public static int action_SecondFragment_to_FirstFragment = 0x7f080039;

    public static int add = 0x7f08004d;

    public static int addImage = 0x7f08004e;

    public static int answerTextView = 0x7f08005a;

    public static int ascendingRadioButton = 0x7f08005f;

    public static int bannerView = 0x7f080066;

    public static int barcode_scanner = 0x7f080067;

    public static int btn_add = 0x7f080080;

    public static int btn_camera = 0x7f080081;

    public static int btn_cant_find = 0x7f080082;

    public static int btn_clear = 0x7f080083;

    public static int btn_clear_cell_data_select = 0x7f080084;

    public static int btn_clear_country_select = 0x7f080085;

    public static int btn_clear_single_select = 0x7f080086;

    public static int btn_create = 0x7f080087;

    public static int btn_create_account_import = 0x7f080088;

    public static int btn_crop = 0x7f080089;

    public static int btn_edit_info = 0x7f08008a;

    public static int btn_loaned_to_returned = 0x7f08008b;

    public static int btn_loaned_to_settings = 0x7f08008c;

    public static int btn_log_in = 0x7f08008d;

    public static int btn_login = 0x7f08008e;

    public static int btn_next = 0x7f08008f;

    public static int btn_photo_library = 0x7f080090;

    public static int btn_purchase_all = 0x7f080091;

    public static int btn_purchase_single = 0x7f080092;

    public static int btn_report = 0x7f080093;

    public static int btn_save = 0x7f080094;

    public static int btn_save_add = 0x7f080095;

    public static int btn_selectCurrency = 0x7f080096;

    public static int btn_share_info = 0x7f080097;

    public static int btn_single_item_search_clear = 0x7f080098;

    public static int btn_submit = 0x7f080099;

    public static int btn_web_search = 0x7f08009a;

    public static int buttonBulk = 0x7f08009c;

    public static int buttonExtension2 = 0x7f08009d;

    public static int buttonExtension5 = 0x7f08009e;

    public static int buttonLight = 0x7f08009f;

    public static int buttonManual = 0x7f0800a0;

    public static int buttonNormal = 0x7f0800a1;

    public static int button_link_everything = 0x7f0800a3;

    public static int buttonsLayout = 0x7f0800a4;

    public static int buttonsLayoutRight = 0x7f0800a5;

    public static int buttonsLayoutRight2 = 0x7f0800a6;

    public static int cb_multi_select = 0x7f0800ac;

    public static int cb_single_select = 0x7f0800ad;

    public static int cellDataRecyclerView = 0x7f0800ae;

    public static int centerHorizont = 0x7f0800b1;

    public static int centerHorizont2 = 0x7f0800b2;

    public static int ci_infoImages = 0x7f0800bc;

    public static int constraintLayout2 = 0x7f0800d3;

    public static int constraintLayout3 = 0x7f0800d4;

    public static int content_frame = 0x7f0800da;

    public static int customize_fields_rv = 0x7f0800ea;

    public static int customize_fields_save = 0x7f0800eb;

    public static int databaseSearchRecyclerView = 0x7f0800ee;

    public static int databaseSortRecyclerView = 0x7f0800ef;

    public static int dateAddedTextView = 0x7f0800f0;

    public static int dbItemSelectRecyclerView = 0x7f0800f2;

    public static int dbSearchByRecyclerView = 0x7f0800f3;

    public static int deleteCell = 0x7f0800f8;

    public static int deleteImage = 0x7f0800f9;

    public static int deleteTextView = 0x7f0800fa;

    public static int descendingRadioButton = 0x7f0800fd;

    public static int descriptionCell = 0x7f0800fe;

    public static int descriptionLabel = 0x7f0800ff;

    public static int dialog_number_picker = 0x7f080106;

    public static int directionRadioGroup = 0x7f080109;

    public static int div_bottom = 0x7f080110;

    public static int div_bottom_list = 0x7f080111;

    public static int div_item_grouped_header = 0x7f080112;

    public static int div_switch_detail_row = 0x7f080113;

    public static int div_top = 0x7f080114;

    public static int div_top_list = 0x7f080115;

    public static int divider = 0x7f080116;

    public static int drawer_layout = 0x7f08011f;

    public static int drawer_nav_view = 0x7f080120;

    public static int edit = 0x7f080127;

    public static int editInfoRecyclerView = 0x7f080128;

    public static int edittext = 0x7f08012a;

    public static int enableContactsView = 0x7f08012d;

    public static int et_alert = 0x7f080134;

    public static int et_current_password = 0x7f080135;

    public static int et_email = 0x7f080136;

    public static int et_loaned_to_name = 0x7f080137;

    public static int et_name = 0x7f080138;

    public static int et_new_email = 0x7f080139;

    public static int et_new_password = 0x7f08013a;

    public static int et_password = 0x7f08013b;

    public static int et_price = 0x7f08013c;

    public static int et_segActivity = 0x7f08013d;

    public static int et_shortText = 0x7f08013e;

    public static int et_textList = 0x7f08013f;

    public static int et_verify_email = 0x7f080140;

    public static int et_verify_new_email = 0x7f080141;

    public static int et_verify_new_password = 0x7f080142;

    public static int et_verify_password = 0x7f080143;

    public static int exportButton = 0x7f080147;

    public static int exportRecyclerView = 0x7f080148;

    public static int extendedListView = 0x7f080149;

    public static int faqRecyclerView = 0x7f08014b;

    public static int fastScroller = 0x7f08014c;

    public static int filter = 0x7f080154;

    public static int filterRecyclerView = 0x7f080155;

    public static int firstNameEditText = 0x7f080156;

    public static int fragmentContainer = 0x7f080160;

    public static int fs_wishlist = 0x7f080163;

    public static int fullSizeImageView = 0x7f080164;

    public static int group_account = 0x7f08016c;

    public static int group_cloud_sync = 0x7f08016d;

    public static int group_footer = 0x7f08016f;

    public static int group_options = 0x7f080170;

    public static int group_settings = 0x7f080171;

    public static int group_social = 0x7f080172;

    public static int group_value = 0x7f080173;

    public static int ib_country_select = 0x7f08017e;

    public static int ib_filter_select = 0x7f08017f;

    public static int image = 0x7f080186;

    public static int imageView = 0x7f080187;

    public static int imageView1 = 0x7f080188;

    public static int imageView2 = 0x7f080189;

    public static int imageView3 = 0x7f08018a;

    public static int imageView4 = 0x7f08018b;

    public static int imageView5 = 0x7f08018c;

    public static int inappRecyclerView = 0x7f080193;

    public static int infoRecyclerView = 0x7f080197;

    public static int item_simple_text_tv_title = 0x7f0801a0;

    public static int ivTypeIcon = 0x7f0801a2;

    public static int iv_accessory_description = 0x7f0801a3;

    public static int iv_accessory_info_subtitle = 0x7f0801a4;

    public static int iv_cloud_sync = 0x7f0801a5;

    public static int iv_collection_select = 0x7f0801a6;

    public static int iv_collection_switch = 0x7f0801a7;

    public static int iv_cover = 0x7f0801a8;

    public static int iv_grid_image = 0x7f0801a9;

    public static int iv_icon_achiev_alert = 0x7f0801aa;

    public static int iv_icon_achiev_progress = 0x7f0801ab;

    public static int iv_icon_achiev_simple = 0x7f0801ac;

    public static int iv_image = 0x7f0801ad;

    public static int iv_image_search = 0x7f0801ae;

    public static int iv_list_image = 0x7f0801af;

    public static int iv_lock = 0x7f0801b0;

    public static int lastNameEditText = 0x7f0801b9;

    public static int layoutRecyclerView = 0x7f0801bb;

    public static int linearLayout = 0x7f0801c6;

    public static int linearLayout2 = 0x7f0801c7;

    public static int linearLayout3 = 0x7f0801c8;

    public static int link_forgot = 0x7f0801c9;

    public static int link_privacy_policy = 0x7f0801ca;

    public static int listView = 0x7f0801cc;

    public static int ll_achiev_alert = 0x7f0801ce;

    public static int ll_achiev_progress = 0x7f0801cf;

    public static int ll_achiev_simple = 0x7f0801d0;

    public static int ll_create_account = 0x7f0801d1;

    public static int ll_not_logged_in = 0x7f0801d2;

    public static int mainRecyclerView = 0x7f0801d8;

    public static int menu_account = 0x7f0801f3;

    public static int menu_achievements = 0x7f0801f4;

    public static int menu_collection_value = 0x7f0801f5;

    public static int menu_contact = 0x7f0801f6;

    public static int menu_export = 0x7f0801f8;

    public static int menu_facebook = 0x7f0801f9;

    public static int menu_faq = 0x7f0801fa;

    public static int menu_filter = 0x7f0801fb;

    public static int menu_footer = 0x7f0801fc;

    public static int menu_import = 0x7f0801fd;

    public static int menu_in_app_purchases = 0x7f0801fe;

    public static int menu_layout = 0x7f0801ff;

    public static int menu_log_in = 0x7f080201;

    public static int menu_privacy = 0x7f080202;

    public static int menu_rate = 0x7f080203;

    public static int menu_reload_collection = 0x7f080204;

    public static int menu_restore = 0x7f080205;

    public static int menu_restore_purchases = 0x7f080206;

    public static int menu_settings = 0x7f080207;

    public static int menu_share_app = 0x7f080208;

    public static int menu_share_collection = 0x7f080209;

    public static int menu_share_wishlist = 0x7f08020a;

    public static int menu_sort = 0x7f08020b;

    public static int menu_twitter = 0x7f08020c;

    public static int middleNameEditText = 0x7f080210;

    public static int navLV = 0x7f080231;

    public static int nav_graph = 0x7f080233;

    public static int nav_view = 0x7f080235;

    public static int navigation_dashboard = 0x7f08023c;

    public static int navigation_home = 0x7f08023e;

    public static int navigation_notifications = 0x7f08023f;

    public static int navigation_pro = 0x7f080240;

    public static int notFoundButton = 0x7f08024a;

    public static int pb_achiev_progress = 0x7f080272;

    public static int pb_database_search = 0x7f080273;

    public static int pb_image_search = 0x7f080274;

    public static int pb_multi_item_search = 0x7f080275;

    public static int pb_multi_name_search = 0x7f080276;

    public static int pb_single_item_search = 0x7f080277;

    public static int picker_month = 0x7f08027a;

    public static int picker_year = 0x7f08027b;

    public static int proButton = 0x7f080281;

    public static int proContainer = 0x7f080282;

    public static int proRecyclerView = 0x7f080283;

    public static int proSaleLabel = 0x7f080284;

    public static int proSubInfo = 0x7f080285;

    public static int questionTextView = 0x7f080289;

    public static int radioButton = 0x7f08028b;

    public static int radioButton2 = 0x7f08028c;

    public static int radioButton3 = 0x7f08028d;

    public static int radioGroup = 0x7f08028e;

    public static int ratingBar = 0x7f08028f;

    public static int rb_extended_list = 0x7f080291;

    public static int recyclerView = 0x7f080293;

    public static int report_image = 0x7f080295;

    public static int rootView = 0x7f08029c;

    public static int rvEditCustomField = 0x7f0802a1;

    public static int rvFieldStyle = 0x7f0802a2;

    public static int rvFieldType = 0x7f0802a3;

    public static int rv_account = 0x7f0802a4;

    public static int rv_achievement_display = 0x7f0802a5;

    public static int rv_cell_data_select = 0x7f0802a6;

    public static int rv_collectionSearchBy = 0x7f0802a7;

    public static int rv_collection_select = 0x7f0802a8;

    public static int rv_country_select = 0x7f0802a9;

    public static int rv_defaultFieldData = 0x7f0802aa;

    public static int rv_filter_select = 0x7f0802ab;

    public static int rv_firstDrillDown = 0x7f0802ac;

    public static int rv_image_search = 0x7f0802ad;

    public static int rv_multiItemSearch = 0x7f0802ae;

    public static int rv_multiSelect = 0x7f0802af;

    public static int rv_select_image = 0x7f0802b0;

    public static int rv_singleItemSearch = 0x7f0802b1;

    public static int rv_single_select = 0x7f0802b2;

    public static int rv_sort_type = 0x7f0802b3;

    public static int rv_switch_tab_settings = 0x7f0802b4;

    public static int rv_textList = 0x7f0802b5;

    public static int rv_theme = 0x7f0802b6;

    public static int rv_thirdDrillDown = 0x7f0802b7;

    public static int rv_unlock_unlimited = 0x7f0802b8;

    public static int save = 0x7f0802b9;

    public static int save_add = 0x7f0802ba;

    public static int search = 0x7f0802c6;

    public static int searchByTextView = 0x7f0802c7;

    public static int searchView = 0x7f0802c8;

    public static int secondDrillDownRecyclerView = 0x7f0802d3;

    public static int secondarySortRecyclerView = 0x7f0802d4;

    public static int settingsRecyclerView = 0x7f0802d8;

    public static int share = 0x7f0802d9;

    public static int simple_text_row = 0x7f0802e0;

    public static int sort = 0x7f0802ec;

    public static int sortRecyclerView = 0x7f0802ed;

    public static int space_camera = 0x7f0802ef;

    public static int sv_image_search = 0x7f08030d;

    public static int sv_multiItemSearch = 0x7f08030e;

    public static int sv_singleItemSearch = 0x7f08030f;

    public static int sw_switch = 0x7f080310;

    public static int sw_switch_detail_row = 0x7f080311;

    public static int switchRecyclerView = 0x7f080312;

    public static int tb_account = 0x7f080321;

    public static int tb_account_info = 0x7f080322;

    public static int tb_achievement_display = 0x7f080323;

    public static int tb_additional_info = 0x7f080324;

    public static int tb_barcode_scanner = 0x7f080325;

    public static int tb_cell_data = 0x7f080326;

    public static int tb_cell_data_select = 0x7f080327;

    public static int tb_change_email = 0x7f080328;

    public static int tb_change_main = 0x7f080329;

    public static int tb_change_password = 0x7f08032a;

    public static int tb_country_select = 0x7f08032b;

    public static int tb_create_account = 0x7f08032c;

    public static int tb_custom_title = 0x7f08032d;

    public static int tb_customize_custom_fields = 0x7f08032e;

    public static int tb_customize_data_fields = 0x7f08032f;

    public static int tb_database_search = 0x7f080330;

    public static int tb_db_item_select = 0x7f080331;

    public static int tb_db_sort = 0x7f080332;

    public static int tb_default_data = 0x7f080333;

    public static int tb_edit_custom_field = 0x7f080334;

    public static int tb_edit_image_bottom = 0x7f080335;

    public static int tb_edit_image_top = 0x7f080336;

    public static int tb_edit_info = 0x7f080337;

    public static int tb_edit_person = 0x7f080338;

    public static int tb_edit_switch_tab = 0x7f080339;

    public static int tb_export = 0x7f08033a;

    public static int tb_faq = 0x7f08033b;

    public static int tb_faq_answer = 0x7f08033c;

    public static int tb_field_type = 0x7f08033d;

    public static int tb_filter = 0x7f08033e;

    public static int tb_filter_select = 0x7f08033f;

    public static int tb_first_drill_down = 0x7f080340;

    public static int tb_forgot_log_in = 0x7f080341;

    public static int tb_full_size_image = 0x7f080342;

    public static int tb_global = 0x7f080343;

    public static int tb_global_title = 0x7f080344;

    public static int tb_image_select = 0x7f080345;

    public static int tb_import = 0x7f080346;

    public static int tb_inapp = 0x7f080347;

    public static int tb_info = 0x7f080348;

    public static int tb_layout = 0x7f080349;

    public static int tb_learn_more = 0x7f08034a;

    public static int tb_loaned_to = 0x7f08034b;

    public static int tb_log_in = 0x7f08034c;

    public static int tb_main = 0x7f08034d;

    public static int tb_multi_item_search = 0x7f08034e;

    public static int tb_multi_line = 0x7f08034f;

    public static int tb_multi_name_search = 0x7f080350;

    public static int tb_multi_select = 0x7f080351;

    public static int tb_price = 0x7f080352;

    public static int tb_search_by = 0x7f080353;

    public static int tb_second_drill_down = 0x7f080354;

    public static int tb_second_sort = 0x7f080355;

    public static int tb_segment = 0x7f080356;

    public static int tb_select_image = 0x7f080357;

    public static int tb_settings = 0x7f080358;

    public static int tb_short_text = 0x7f080359;

    public static int tb_single_item_search = 0x7f08035a;

    public static int tb_single_select = 0x7f08035b;

    public static int tb_sort = 0x7f08035c;

    public static int tb_sort_type = 0x7f08035d;

    public static int tb_text_list = 0x7f08035e;

    public static int tb_text_view = 0x7f08035f;

    public static int tb_themes = 0x7f080360;

    public static int tb_third_drill_down = 0x7f080361;

    public static int tb_title_format = 0x7f080362;

    public static int tb_unlock_unlimited = 0x7f080363;

    public static int tb_web_search = 0x7f080364;

    public static int textView = 0x7f08036c;

    public static int textView1 = 0x7f08036d;

    public static int textView11 = 0x7f08036e;

    public static int textView12 = 0x7f08036f;

    public static int textView13 = 0x7f080370;

    public static int textView14 = 0x7f080371;

    public static int textView15 = 0x7f080372;

    public static int textView16 = 0x7f080373;

    public static int textView17 = 0x7f080374;

    public static int textView18 = 0x7f080375;

    public static int textView19 = 0x7f080376;

    public static int textView2 = 0x7f080377;

    public static int textView20 = 0x7f080378;

    public static int textView21 = 0x7f080379;

    public static int textView3 = 0x7f08037a;

    public static int textView4 = 0x7f08037b;

    public static int textView5 = 0x7f08037c;

    public static int textView6 = 0x7f08037d;

    public static int textView7 = 0x7f08037e;

    public static int textView8 = 0x7f08037f;

    public static int textViewInApp = 0x7f080380;

    public static int textview_title = 0x7f08038e;

    public static int tg_button_one = 0x7f08038f;

    public static int tg_button_three = 0x7f080390;

    public static int tg_button_two = 0x7f080391;

    public static int tg_segment = 0x7f080392;

    public static int theListView = 0x7f080393;

    public static int theSearchView = 0x7f080394;

    public static int theSwitch = 0x7f080395;

    public static int theTextView = 0x7f080396;

    public static int til_multiLine = 0x7f080397;

    public static int til_segActivity = 0x7f080398;

    public static int til_shortText = 0x7f080399;

    public static int til_textList = 0x7f08039a;

    public static int til_title = 0x7f08039b;

    public static int tvTypeDesc = 0x7f0803af;

    public static int tv_TextView = 0x7f0803b0;

    public static int tv_checkmark = 0x7f0803b1;

    public static int tv_cloud_sync_message = 0x7f0803b2;

    public static int tv_collection_switch = 0x7f0803b3;

    public static int tv_count = 0x7f0803b5;

    public static int tv_currentCurrency = 0x7f0803b6;

    public static int tv_data_provided_by = 0x7f0803b7;

    public static int tv_description_achiev_alert = 0x7f0803b8;

    public static int tv_description_achiev_progress = 0x7f0803b9;

    public static int tv_description_achiev_simple = 0x7f0803ba;

    public static int tv_detail_additional_info = 0x7f0803bb;

    public static int tv_detail_info_subtitle = 0x7f0803bc;

    public static int tv_detail_item_right_detail = 0x7f0803bd;

    public static int tv_extended_list_1 = 0x7f0803bf;

    public static int tv_extended_list_2 = 0x7f0803c0;

    public static int tv_extended_list_subtitle = 0x7f0803c1;

    public static int tv_extended_list_title = 0x7f0803c2;

    public static int tv_extraText = 0x7f0803c3;

    public static int tv_faq_question = 0x7f0803c4;

    public static int tv_feature = 0x7f0803c5;

    public static int tv_filterSet = 0x7f0803c6;

    public static int tv_filter_set = 0x7f0803c7;

    public static int tv_footer = 0x7f0803c8;

    public static int tv_grid_layout = 0x7f0803c9;

    public static int tv_header = 0x7f0803ca;

    public static int tv_header_1 = 0x7f0803cb;

    public static int tv_header_2 = 0x7f0803cc;

    public static int tv_header_title = 0x7f0803cd;

    public static int tv_icon_3d = 0x7f0803ce;

    public static int tv_icon_3d_info = 0x7f0803cf;

    public static int tv_icon_loaned = 0x7f0803d0;

    public static int tv_icon_loaned_info = 0x7f0803d1;

    public static int tv_icon_one = 0x7f0803d2;

    public static int tv_icon_one_info = 0x7f0803d3;

    public static int tv_icon_pre_ordered = 0x7f0803d4;

    public static int tv_icon_pre_ordered_info = 0x7f0803d5;

    public static int tv_icon_quantity = 0x7f0803d6;

    public static int tv_icon_quantity_info = 0x7f0803d7;

    public static int tv_infoExtra = 0x7f0803d8;

    public static int tv_infoSubtitle = 0x7f0803d9;

    public static int tv_infoTitle = 0x7f0803da;

    public static int tv_item_grouped_footer = 0x7f0803db;

    public static int tv_list_icon_quantity = 0x7f0803dc;

    public static int tv_list_subtitle = 0x7f0803dd;

    public static int tv_list_title = 0x7f0803de;

    public static int tv_login = 0x7f0803df;

    public static int tv_message = 0x7f0803e0;

    public static int tv_message_switch_detail_row = 0x7f0803e1;

    public static int tv_multi_line = 0x7f0803e2;

    public static int tv_noSync = 0x7f0803e3;

    public static int tv_not_logged_in = 0x7f0803e4;

    public static int tv_progress_achiev_progress = 0x7f0803e5;

    public static int tv_searchBy = 0x7f0803e6;

    public static int tv_section_count = 0x7f0803e7;

    public static int tv_subtitle_db_search = 0x7f0803e9;

    public static int tv_textList_message = 0x7f0803ea;

    public static int tv_title = 0x7f0803eb;

    public static int tv_title_achiev_alert = 0x7f0803ec;

    public static int tv_title_achiev_progress = 0x7f0803ed;

    public static int tv_title_achiev_simple = 0x7f0803ee;

    public static int tv_title_action_bar = 0x7f0803ef;

    public static int tv_title_additional_info = 0x7f0803f0;

    public static int tv_title_collection_select = 0x7f0803f1;

    public static int tv_title_db_search = 0x7f0803f2;

    public static int tv_title_info_subtitle = 0x7f0803f3;

    public static int tv_title_item_grouped_header = 0x7f0803f4;

    public static int tv_title_item_right_detail = 0x7f0803f5;

    public static int tv_title_text_view = 0x7f0803f6;

    public static int tv_user = 0x7f0803f7;

    public static int tv_version = 0x7f0803f8;

    public static int vp_infoImages = 0x7f08040d;

    public static int web_image_search = 0x7f08040f;

    public static int wishlistRecyclerView = 0x7f080412;
  }

  public static final class layout {
    private layout() {}

    public static int action_bar_title_view = 0x7f0b001c;

    public static int activity_account_info = 0x7f0b001d;

    public static int activity_account_info2 = 0x7f0b001e;

    public static int activity_achievement_display = 0x7f0b001f;

    public static int activity_additional_info = 0x7f0b0020;

    public static int activity_barcode_scan = 0x7f0b0021;

    public static int activity_cell_data = 0x7f0b0022;

    public static int activity_cell_data_select = 0x7f0b0023;

    public static int activity_change_email = 0x7f0b0024;

    public static int activity_change_password = 0x7f0b0025;

    public static int activity_collection_search_by = 0x7f0b0026;

    public static int activity_collection_select = 0x7f0b0027;

    public static int activity_country_select = 0x7f0b0028;

    public static int activity_create_user = 0x7f0b0029;

    public static int activity_custom_field = 0x7f0b002a;

    public static int activity_custom_title = 0x7f0b002b;

    public static int activity_customize_data_fields = 0x7f0b002c;

    public static int activity_customize_fields = 0x7f0b002d;

    public static int activity_database_item_select = 0x7f0b002e;

    public static int activity_database_search = 0x7f0b002f;

    public static int activity_database_search_by = 0x7f0b0030;

    public static int activity_database_search_sort = 0x7f0b0031;

    public static int activity_default_field_data_actvity = 0x7f0b0032;

    public static int activity_edit_image = 0x7f0b0033;

    public static int activity_edit_info = 0x7f0b0034;

    public static int activity_edit_person_name = 0x7f0b0035;

    public static int activity_export = 0x7f0b0036;

    public static int activity_faq = 0x7f0b0037;

    public static int activity_faq_answer = 0x7f0b0038;

    public static int activity_field_type = 0x7f0b0039;

    public static int activity_field_values = 0x7f0b003a;

    public static int activity_filter = 0x7f0b003b;

    public static int activity_filter_item_select = 0x7f0b003c;

    public static int activity_first_drill_down = 0x7f0b003d;

    public static int activity_forgot_login = 0x7f0b003e;

    public static int activity_full_size_image = 0x7f0b003f;

    public static int activity_image_select = 0x7f0b0040;

    public static int activity_import = 0x7f0b0041;

    public static int activity_in_app_list = 0x7f0b0042;

    public static int activity_info = 0x7f0b0043;

    public static int activity_layout = 0x7f0b0044;

    public static int activity_learn_more = 0x7f0b0045;

    public static int activity_loaned_to = 0x7f0b0046;

    public static int activity_login = 0x7f0b0047;

    public static int activity_main = 0x7f0b0048;

    public static int activity_multi_item_search = 0x7f0b0049;

    public static int activity_multi_line = 0x7f0b004a;

    public static int activity_multi_name_search = 0x7f0b004b;

    public static int activity_multi_select = 0x7f0b004c;

    public static int activity_price = 0x7f0b004d;

    public static int activity_second_drill_down = 0x7f0b004e;

    public static int activity_secondary_sort = 0x7f0b004f;

    public static int activity_segment = 0x7f0b0050;

    public static int activity_settings = 0x7f0b0051;

    public static int activity_short_text_field = 0x7f0b0052;

    public static int activity_single_item_search = 0x7f0b0053;

    public static int activity_single_select = 0x7f0b0054;

    public static int activity_sort = 0x7f0b0055;

    public static int activity_sort_type = 0x7f0b0056;

    public static int activity_switch_tab_settings = 0x7f0b0057;

    public static int activity_switch_tab_single = 0x7f0b0058;

    public static int activity_text_list = 0x7f0b0059;

    public static int activity_text_view = 0x7f0b005a;

    public static int activity_theme = 0x7f0b005b;

    public static int activity_third_drill_down = 0x7f0b005c;

    public static int activity_title_format = 0x7f0b005d;

    public static int activity_unlock_unlimited = 0x7f0b005e;

    public static int activity_unlock_unlimited_sale = 0x7f0b005f;

    public static int activity_web_image_search = 0x7f0b0060;

    public static int alert_edit_text = 0x7f0b0061;

    public static int dialog_month_year = 0x7f0b007d;

    public static int fragment_main = 0x7f0b0082;

    public static int fragment_pro = 0x7f0b0083;

    public static int fragment_switch = 0x7f0b0084;

    public static int fragment_wishlist = 0x7f0b0085;

    public static int item_achievement_alert = 0x7f0b0087;

    public static int item_achievement_progress = 0x7f0b0088;

    public static int item_achievement_simple = 0x7f0b0089;

    public static int item_collection_select_footer = 0x7f0b008a;

    public static int item_collection_switch_row = 0x7f0b008b;

    public static int item_database_search = 0x7f0b008d;

    public static int item_database_search_footer = 0x7f0b008e;

    public static int item_date_added_row = 0x7f0b008f;

    public static int item_db_search_row = 0x7f0b0090;

    public static int item_delete_row = 0x7f0b0091;

    public static int item_description_row = 0x7f0b0092;

    public static int item_edit_info_images_row = 0x7f0b0093;

    public static int item_edit_text = 0x7f0b0094;

    public static int item_extended_list_row = 0x7f0b0095;

    public static int item_faq_question_row = 0x7f0b0096;

    public static int item_field_type = 0x7f0b0097;

    public static int item_grid_row = 0x7f0b0098;

    public static int item_group_footer = 0x7f0b0099;

    public static int item_group_header = 0x7f0b009a;

    public static int item_image_search = 0x7f0b009b;

    public static int item_image_select = 0x7f0b009c;

    public static int item_info_header_row = 0x7f0b009d;

    public static int item_left_image_row = 0x7f0b009e;

    public static int item_list_row = 0x7f0b009f;

    public static int item_multi_line_row = 0x7f0b00a0;

    public static int item_multi_select_row = 0x7f0b00a1;

    public static int item_pager_image_view = 0x7f0b00a2;

    public static int item_pro_row = 0x7f0b00a3;

    public static int item_pro_top_row = 0x7f0b00a4;

    public static int item_right_detail = 0x7f0b00a5;

    public static int item_section_header = 0x7f0b00a6;

    public static int item_simple_text = 0x7f0b00a8;

    public static int item_simple_text_header = 0x7f0b00a9;

    public static int item_single_select_row = 0x7f0b00aa;

    public static int item_sort_direction_row = 0x7f0b00ab;

    public static int item_star_rating_row = 0x7f0b00ac;

    public static int item_subtitle_row = 0x7f0b00ad;

    public static int item_switch_detail_row = 0x7f0b00ae;

    public static int item_switch_row = 0x7f0b00af;

    public static int list_item_add = 0x7f0b00b0;

    public static int list_item_edit_custom = 0x7f0b00b1;

    public static int menu_drawer_footer = 0x7f0b00c5;

    public static int number_picker_dialog = 0x7f0b00fb;

    public static int toolbar = 0x7f0b0103;
  }

  public static final class menu {
    private menu() {}

    public static int add_menu = 0x7f0d0000;

    public static int bottom_nav_menu = 0x7f0d0001;

    public static int customize_fields_menu = 0x7f0d0002;

    public static int db_item_select_menu = 0x7f0d0003;

    public static int drawer_menu_logged_in = 0x7f0d0004;

    public static int drawer_menu_logged_in_single = 0x7f0d0005;

    public static int drawer_menu_logged_out = 0x7f0d0006;

    public static int drawer_menu_logged_out_single = 0x7f0d0007;

    public static int edit_field_toolbar = 0x7f0d0008;

    public static int edit_image_top_menu = 0x7f0d0009;

    public static int edit_person_name_menu = 0x7f0d000a;

    public static int first_drill_down_menu = 0x7f0d000b;

    public static int full_size_image_menu = 0x7f0d000c;

    public static int info_menu = 0x7f0d000d;

    public static int main_action_bar_menu = 0x7f0d000e;

    public static int unlock_menu = 0x7f0d0010;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_background = 0x7f0e0001;

    public static int ic_launcher_books = 0x7f0e0002;

    public static int ic_launcher_books_background = 0x7f0e0003;

    public static int ic_launcher_books_foreground = 0x7f0e0004;

    public static int ic_launcher_books_round = 0x7f0e0005;

    public static int ic_launcher_comics = 0x7f0e0006;

    public static int ic_launcher_comics_background = 0x7f0e0007;

    public static int ic_launcher_comics_foreground = 0x7f0e0008;

    public static int ic_launcher_comics_round = 0x7f0e0009;

    public static int ic_launcher_foreground = 0x7f0e000a;

    public static int ic_launcher_movies = 0x7f0e000b;

    public static int ic_launcher_movies_background = 0x7f0e000c;

    public static int ic_launcher_movies_foreground = 0x7f0e000d;

    public static int ic_launcher_movies_round = 0x7f0e000e;

    public static int ic_launcher_music = 0x7f0e000f;

    public static int ic_launcher_music_background = 0x7f0e0010;

    public static int ic_launcher_music_foreground = 0x7f0e0011;

    public static int ic_launcher_music_round = 0x7f0e0012;

    public static int ic_launcher_round = 0x7f0e0013;

    public static int ic_launcher_videogames = 0x7f0e0014;

    public static int ic_launcher_videogames_background = 0x7f0e0015;

    public static int ic_launcher_videogames_foreground = 0x7f0e0016;

    public static int ic_launcher_videogames_round = 0x7f0e0017;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int _2_extension = 0x7f120000;

    public static int _5_extension = 0x7f120001;

    public static int add = 0x7f12001e;

    public static int add_row = 0x7f12001f;

    public static int already_have_account = 0x7f120020;

    public static int app_name = 0x7f120022;

    public static int app_name_on_device = 0x7f120023;

    public static int app_type = 0x7f120024;

    public static int ascending = 0x7f120027;

    public static int banner_cloud_sync_link = 0x7f120028;

    public static int banner_cloud_sync_message = 0x7f120029;

    public static int banner_filter_set_link = 0x7f12002a;

    public static int banner_filter_set_message = 0x7f12002b;

    public static int become_a_pro_year = 0x7f12002c;

    public static int bulk_scan = 0x7f120037;

    public static int button_add = 0x7f120038;

    public static int button_bulk_scan_off = 0x7f120039;

    public static int button_bulk_scan_on = 0x7f12003a;

    public static int button_cancel = 0x7f12003b;

    public static int button_clear = 0x7f12003c;

    public static int button_continue = 0x7f12003d;

    public static int button_create = 0x7f12003e;

    public static int button_create_account = 0x7f12003f;

    public static int button_dont_know = 0x7f120040;

    public static int button_edit = 0x7f120041;

    public static int button_forgot_password = 0x7f120042;

    public static int button_item_not_listed = 0x7f120043;

    public static int button_light_off = 0x7f120044;

    public static int button_light_on = 0x7f120045;

    public static int button_log_in = 0x7f120046;

    public static int button_next = 0x7f120047;

    public static int button_no = 0x7f120048;

    public static int button_ok = 0x7f120049;

    public static int button_privacy_terms = 0x7f12004a;

    public static int button_returned = 0x7f12004b;

    public static int button_save = 0x7f12004c;

    public static int button_settings = 0x7f12004d;

    public static int button_share = 0x7f12004e;

    public static int button_submit = 0x7f12004f;

    public static int button_yes = 0x7f120050;

    public static int cell_data_extended_list_label = 0x7f120058;

    public static int cell_data_label1 = 0x7f120059;

    public static int cell_data_label2 = 0x7f12005a;

    public static int cell_data_list_label = 0x7f12005b;

    public static int cell_data_subtitle = 0x7f12005c;

    public static int cell_data_title = 0x7f12005d;

    public static int change_email_message = 0x7f12005e;

    public static int change_password_message = 0x7f12005f;

    public static int cloud_sync_dialog_message = 0x7f120066;

    public static int cloud_sync_dialog_negative_button = 0x7f120067;

    public static int cloud_sync_dialog_positive_button = 0x7f120068;

    public static int cloud_sync_dialog_title = 0x7f120069;

    public static int cloud_sync_message = 0x7f12006a;

    public static int coach_mark_add_message = 0x7f12006b;

    public static int coach_mark_add_title = 0x7f12006c;

    public static int coach_mark_menu_message = 0x7f12006d;

    public static int coach_mark_menu_title = 0x7f12006e;

    public static int coach_mark_search_message = 0x7f12006f;

    public static int coach_mark_search_title = 0x7f120070;

    public static int coach_mark_share_message = 0x7f120071;

    public static int coach_mark_share_title = 0x7f120072;

    public static int collection_select_error_dialog_message = 0x7f120074;

    public static int collection_select_error_dialog_title = 0x7f120075;

    public static int collection_select_footer_message = 0x7f120076;

    public static int collection_select_header_message = 0x7f120077;

    public static int collection_select_title = 0x7f120078;

    public static int collection_type = 0x7f120079;

    public static int collection_value_dialog_message = 0x7f12007a;

    public static int collection_value_dialog_no_items_message = 0x7f12007b;

    public static int collection_value_dialog_no_items_title = 0x7f12007c;

    public static int collection_value_dialog_title = 0x7f12007d;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12007e;

    public static int contacts_denied_message = 0x7f1200a8;

    public static int custom_name_hint = 0x7f1200aa;

    public static int custom_title = 0x7f1200ab;

    public static int customize_fields_message = 0x7f1200ac;

    public static int data_provided_by = 0x7f1200ad;

    public static int default_web_client_id = 0x7f1200cf;

    public static int delete_item = 0x7f1200d1;

    public static int delete_row = 0x7f1200d2;

    public static int descending = 0x7f1200d3;

    public static int dialog_cancel = 0x7f1200d6;

    public static int dialog_contact_support = 0x7f1200d7;

    public static int dialog_delete = 0x7f1200d8;

    public static int dialog_ok = 0x7f1200d9;

    public static int edit_image_downloading = 0x7f1200db;

    public static int edit_image_loading_error_message = 0x7f1200dc;

    public static int edit_image_loading_error_title = 0x7f1200dd;

    public static int edit_image_title = 0x7f1200de;

    public static int edit_info_no_barcode = 0x7f1200df;

    public static int enter_issue_message = 0x7f1200e0;

    public static int error = 0x7f1200e1;

    public static int export_both = 0x7f1200ed;

    public static int export_collection = 0x7f1200ee;

    public static int export_select_message = 0x7f1200ef;

    public static int export_what_message = 0x7f1200f0;

    public static int export_wishlist = 0x7f1200f1;

    public static int facebook_app_id = 0x7f1200f5;

    public static int fb_login_protocol_scheme = 0x7f1200f6;

    public static int filter_item_select_na_message = 0x7f1200f8;

    public static int firebase_database_url = 0x7f1200f9;

    public static int first_fragment_label = 0x7f1200fa;

    public static int forgot_password_message = 0x7f1200fb;

    public static int full_size_image = 0x7f1200fc;

    public static int gcm_defaultSenderId = 0x7f1200fd;

    public static int google_api_key = 0x7f1200fe;

    public static int google_app_id = 0x7f1200ff;

    public static int google_crash_reporting_api_key = 0x7f120100;

    public static int google_storage_bucket = 0x7f120101;

    public static int hello_blank_fragment = 0x7f120102;

    public static int hello_first_fragment = 0x7f120103;

    public static int hello_second_fragment = 0x7f120104;

    public static int hint_current_password = 0x7f120106;

    public static int hint_email = 0x7f120107;

    public static int hint_new_email = 0x7f120108;

    public static int hint_new_password = 0x7f120109;

    public static int hint_password = 0x7f12010a;

    public static int hint_verify_email = 0x7f12010b;

    public static int hint_verify_new_email = 0x7f12010c;

    public static int hint_verify_new_password = 0x7f12010d;

    public static int hint_verify_password = 0x7f12010e;

    public static int icollect_everything = 0x7f12010f;

    public static int icon = 0x7f120110;

    public static int icon_3d = 0x7f120111;

    public static int icon_loaned = 0x7f120113;

    public static int icon_placeholder = 0x7f120114;

    public static int icon_pre_ordered = 0x7f120115;

    public static int icon_quantity = 0x7f120116;

    public static int image_select_message = 0x7f120118;

    public static int image_select_title = 0x7f120119;

    public static int import_no_account_dialog_message = 0x7f12011a;

    public static int import_no_account_dialog_title = 0x7f12011b;

    public static int import_sortit_username_dont_know_message = 0x7f12011c;

    public static int import_text_1 = 0x7f12011d;

    public static int import_text_2 = 0x7f12011e;

    public static int import_text_3 = 0x7f12011f;

    public static int import_text_4 = 0x7f120120;

    public static int import_transfer_sortit_button = 0x7f120121;

    public static int import_transfer_sortit_dialog_message = 0x7f120122;

    public static int import_transfer_sortit_dialog_title = 0x7f120123;

    public static int in_app_activity_fullyUnlocked = 0x7f120124;

    public static int in_app_activity_noSubscription = 0x7f120125;

    public static int in_app_activity_onetimeDiscountPurchase = 0x7f120126;

    public static int in_app_activity_onetimeDiscountPurchases = 0x7f120127;

    public static int in_app_activity_purchased = 0x7f120128;

    public static int in_app_activity_subtitle = 0x7f120129;

    public static int info_date_added = 0x7f12012c;

    public static int install_it_for_free_today = 0x7f12012d;

    public static int item_search_add_new_name_dialog_title = 0x7f12012e;

    public static int item_search_delete_dialog_message = 0x7f12012f;

    public static int item_search_delete_dialog_title = 0x7f120130;

    public static int item_search_message = 0x7f120131;

    public static int label_placeholder = 0x7f120133;

    public static int light_on = 0x7f12013d;

    public static int limited_time_25_discount = 0x7f12013e;

    public static int loading_dialog_clearing_filters = 0x7f12013f;

    public static int loading_dialog_loading = 0x7f120140;

    public static int loaned_to_message = 0x7f120141;

    public static int logged_in_as = 0x7f120146;

    public static int login_button_account_collection = 0x7f120147;

    public static int login_button_device_collection = 0x7f120148;

    public static int login_log_out_other_devices = 0x7f120149;

    public static int login_overwrite_collection_message = 0x7f12014a;

    public static int login_overwrite_collection_title = 0x7f12014b;

    public static int login_something_went_wrong = 0x7f12014c;

    public static int looking_to_manage = 0x7f12014d;

    public static int manual_entry = 0x7f12015f;

    public static int menu_account = 0x7f120176;

    public static int menu_achievements = 0x7f120177;

    public static int menu_cancel = 0x7f120178;

    public static int menu_cloud_sync = 0x7f120179;

    public static int menu_collection_value = 0x7f12017a;

    public static int menu_contact = 0x7f12017b;

    public static int menu_export = 0x7f12017c;

    public static int menu_facebook_like = 0x7f12017d;

    public static int menu_faq = 0x7f12017e;

    public static int menu_filter = 0x7f12017f;

    public static int menu_import = 0x7f120180;

    public static int menu_in_app_purchases = 0x7f120181;

    public static int menu_insure_collection = 0x7f120182;

    public static int menu_layout = 0x7f120183;

    public static int menu_log_out = 0x7f120184;

    public static int menu_privacy = 0x7f120185;

    public static int menu_rate_app = 0x7f120186;

    public static int menu_reload = 0x7f120187;

    public static int menu_restore = 0x7f120188;

    public static int menu_restore_purchases = 0x7f120189;

    public static int menu_save = 0x7f12018a;

    public static int menu_settings = 0x7f12018b;

    public static int menu_share_app = 0x7f12018c;

    public static int menu_share_collection = 0x7f12018d;

    public static int menu_share_wishlist = 0x7f12018e;

    public static int menu_sort = 0x7f12018f;

    public static int menu_twitter_follow = 0x7f120190;

    public static int message_add_item = 0x7f120191;

    public static int message_delete_account = 0x7f120192;

    public static int message_delete_collection = 0x7f120193;

    public static int message_delete_wishlist = 0x7f120194;

    public static int message_duplicate = 0x7f120195;

    public static int message_error_getting_collection = 0x7f120196;

    public static int message_error_loading_collection = 0x7f120197;

    public static int message_error_something_went_wrong = 0x7f120198;

    public static int message_group_series = 0x7f120199;

    public static int multiPurchases = 0x7f1201d9;

    public static int multi_name_search_message = 0x7f1201da;

    public static int multiple_item_search_message = 0x7f1201db;

    public static int n1_find_the_barcode_on_your_item_n_n2_hold_this_camera_up_to_the_barcode_and_position_it_within_the_box_the_barcode_must_be_upright_avoid_glare_and_shadows_n_n3_the_barcode_will_automatically_be_scanned_n = 0x7f1201dc;

    public static int next = 0x7f1201e0;

    public static int no_issue_number = 0x7f1201e1;

    public static int no_subscriptions_just_a_one_time_purchase = 0x7f1201e3;

    public static int normal_barcode = 0x7f1201e4;

    public static int notifications_message = 0x7f1201e8;

    public static int notifications_title = 0x7f1201e9;

    public static int offline_collection_select_message = 0x7f1201eb;

    public static int offline_collection_select_title = 0x7f1201ec;

    public static int offline_internet_message = 0x7f1201ed;

    public static int offline_internet_title = 0x7f1201ee;

    public static int offline_network_message = 0x7f1201ef;

    public static int offline_network_title = 0x7f1201f0;

    public static int offline_server_message = 0x7f1201f1;

    public static int offline_server_title = 0x7f1201f2;

    public static int onePurchase = 0x7f1201f4;

    public static int onePurchaseOne = 0x7f1201f5;

    public static int placeholder_username = 0x7f1201ff;

    public static int plus = 0x7f120200;

    public static int previous = 0x7f120201;

    public static int pro = 0x7f120202;

    public static int progress_text = 0x7f120203;

    public static int project_id = 0x7f120204;

    public static int prompt_email = 0x7f120205;

    public static int purchase_options = 0x7f120206;

    public static int report_error_message = 0x7f120209;

    public static int report_message = 0x7f12020a;

    public static int report_thanks_message = 0x7f12020b;

    public static int report_title = 0x7f12020c;

    public static int restore_purchase = 0x7f12020d;

    public static int search = 0x7f12020e;

    public static int second_fragment_label = 0x7f120214;

    public static int share = 0x7f120216;

    public static int share_error_message = 0x7f120217;

    public static int share_error_title = 0x7f120218;

    public static int share_no_image_message = 0x7f120219;

    public static int share_no_image_title = 0x7f12021a;

    public static int subject_error_getting_collection = 0x7f12021f;

    public static int switch_tab_settings_message = 0x7f120222;

    public static int text_first_name = 0x7f120225;

    public static int text_last_name = 0x7f120226;

    public static int text_list_message = 0x7f120227;

    public static int text_middle_name = 0x7f120228;

    public static int thank_you_for_being_a_loyal_customer_with_us = 0x7f120229;

    public static int title_activity_account_info = 0x7f120236;

    public static int title_activity_forgot_login = 0x7f120237;

    public static int title_activity_unlock_unlimited_sale = 0x7f120238;

    public static int title_add_item = 0x7f120239;

    public static int title_collection = 0x7f12023c;

    public static int title_delete_account = 0x7f12023d;

    public static int title_delete_collection = 0x7f12023e;

    public static int title_delete_wishlist = 0x7f12023f;

    public static int title_duplicate = 0x7f120240;

    public static int title_error = 0x7f120241;

    public static int title_error_missing_fields = 0x7f120242;

    public static int title_format_a_explanation = 0x7f120243;

    public static int title_format_a_switch_title = 0x7f120244;

    public static int title_format_explanation = 0x7f120245;

    public static int title_format_the_explanation = 0x7f120246;

    public static int title_format_the_switch_title = 0x7f120247;

    public static int title_group_series = 0x7f120249;

    public static int title_switch = 0x7f12024a;

    public static int title_wishlist = 0x7f12024b;

    public static int toolbar_account_info = 0x7f12024c;

    public static int toolbar_achievements = 0x7f12024d;

    public static int toolbar_cell_data = 0x7f12024e;

    public static int toolbar_change_email = 0x7f12024f;

    public static int toolbar_change_password = 0x7f120250;

    public static int toolbar_create_account = 0x7f120251;

    public static int toolbar_data_fields = 0x7f120252;

    public static int toolbar_default_data = 0x7f120253;

    public static int toolbar_edit_image = 0x7f120254;

    public static int toolbar_edit_person = 0x7f120255;

    public static int toolbar_edit_switch_tab = 0x7f120256;

    public static int toolbar_export = 0x7f120257;

    public static int toolbar_faq = 0x7f120258;

    public static int toolbar_filter = 0x7f120259;

    public static int toolbar_image_select = 0x7f12025a;

    public static int toolbar_import = 0x7f12025b;

    public static int toolbar_in_app_purchases = 0x7f12025c;

    public static int toolbar_layout = 0x7f12025d;

    public static int toolbar_learn_more = 0x7f12025e;

    public static int toolbar_log_in = 0x7f12025f;

    public static int toolbar_settings = 0x7f120260;

    public static int toolbar_sort = 0x7f120261;

    public static int toolbar_sort_type = 0x7f120262;

    public static int toolbar_switch = 0x7f120263;

    public static int toolbar_themes = 0x7f120264;

    public static int toolbar_title_format = 0x7f120265;

    public static int toolbar_wishlist = 0x7f120266;

    public static int unlock_button_all = 0x7f120271;

    public static int unlock_button_single = 0x7f120272;

    public static int unlock_everything_within_the_app_with_this_one_time_special_offer_including = 0x7f120273;

    public static int unlock_features = 0x7f120274;

    public static int unlock_features_sale = 0x7f120275;

    public static int unlock_footer = 0x7f120276;

    public static int unlock_footer_multiple_purchases = 0x7f120277;

    public static int unlock_footer_single_purchase = 0x7f120278;

    public static int unlock_header_1 = 0x7f120279;

    public static int unlock_header_2 = 0x7f12027a;

    public static int version = 0x7f12027b;

    public static int web_image_search_title = 0x7f12027c;
  }

  public static final class style {
    private style() {}

    public static int AllButtonStyle = 0x7f130002;

    public static int BlueTheme = 0x7f130120;

    public static int CountryPickerStyle = 0x7f130124;

    public static int GreenTheme = 0x7f130128;

    public static int IndexBarStyle = 0x7f130129;

    public static int IndexBarTextAppearance = 0x7f13012a;

    public static int LightSearchView = 0x7f13012b;

    public static int MyActionBarStyle = 0x7f13014e;

    public static int MyAutocompleteTextViewStyle = 0x7f13014f;

    public static int MyButtonStyle = 0x7f130150;

    public static int MyPopupMenuStyle = 0x7f130151;

    public static int MyRecyclerViewStyle = 0x7f130152;

    public static int MySearchViewStyle = 0x7f130153;

    public static int MyTabBarStyle = 0x7f130154;

    public static int MyTextAppearance = 0x7f130155;

    public static int MyTextViewStyle = 0x7f130156;

    public static int MyThemeOverlay_MaterialComponents_MaterialAlertDialog = 0x7f130157;

    public static int MyToolbarStyle = 0x7f130158;

    public static int NumberPickerStyle = 0x7f130159;

    public static int OrangeTheme = 0x7f13015a;

    public static int PinkTheme = 0x7f13015b;

    public static int PurpleTheme = 0x7f13016b;

    public static int RecyclerCellBackground = 0x7f13016c;

    public static int RedTheme = 0x7f13016d;

    public static int YellowTheme = 0x7f130493;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f150003;

    public static int provider_paths = 0x7f150004;
  }
}
