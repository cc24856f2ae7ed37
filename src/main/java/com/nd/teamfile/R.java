package com.nd.teamfile;

public final class R {
    public static final class color {
        public static final int black=0x7f0a0000;
        public static final int blue=0x7f0a0004;
        public static final int nd_text=0x7f0a0003;
        public static final int setbackColor=0x7f0a0009;
        public static final int sns_button_text=0x7f0a0007;
        public static final int sns_tool_text=0x7f0a0008;
        public static final int t_subpage_title=0x7f0a0006;
        public static final int trans=0x7f0a0005;
        public static final int white=0x7f0a0001;

        public static final int grey = 0x7f0a0002;
        public static final int transparent = 0x7f0a000f;
        public static final int source_font = 0x7f0a0011;
        public static final int title_font = 0x7f0a0010;
        public static final int t_edit_main = 0x7f0a000e;
        public static final int gray = 0x7f0a0012;
		public static final int t_alert_info_memo=0x7f0a000a;
		public static final int t_switch=0x7f0a000b;
		public static final int t_listmsg_highlight=0x7f0a000c;
		public static final int tool_text_w=0x7f0a000d;

    }
    public static final class dimen {
        public static final int nd_big=0x7f090005;
        public static final int nd_normal=0x7f090007;
        public static final int nd_title=0x7f090006;

        public static final int height_item = 0x7f090009;
        public static final int height_title = 0x7f090008;
        public static final int height_scroll_item = 0x7f09000a;
        public static final int height_common = 0x7f09000b;
        public static final int space_mini = 0x7f09000c;
        public static final int title_height = 0x7f09000d;
        public static final int min_touch_size = 0x7f09000e;
        public static final int textsize_normal = 0x7f09000f;
        public static final int textsize_big = 0x7f090010;
        public static final int textsize_small = 0x7f090011;
        public static final int textsize_little_big = 0x7f090013;
        public static final int drawable_padding = 0x7f090012;
        public static final int actionbar_compat_title_size=0x7f090018;
        public static final int actionbar_compat_height=0x7f090017;

		public static final int textsize_little_normal = 0x7f090014;

		public static final int sns_toolsize=0x7f090015;
		public static final int toolsize=0x7f090016;
    public static final int actionbar_compat_item_width=0x7f09001a;
    public static final int actionbar_compat_item_height=0x7f090019;
    public static final int ui_margin=0x7f09001b;
    }
    public static final class drawable {
        public static final int file = 0x7f02028d;
        public static final int app = 0x7f020021;
        public static final int excel = 0x7f020216;
        public static final int folder = 0x7f02029c;
        public static final int music = 0x7f020348;
        public static final int pdf = 0x7f0203fa;
        public static final int photo = 0x7f020400;
        public static final int ppt = 0x7f020404;
        public static final int txt = 0x7f0204ca;
        public static final int word = 0x7f020505;
        public static final int zip = 0x7f02050c;

        public static final int download = 0x7f020206;

    public static final int nd_background_innerframe=0x7f02034c;
    public static final int nd_background_main=0x7f02034d;
    public static final int nd_button_down=0x7f020350;
    public static final int nd_button_title=0x7f020351;
    public static final int nd_button_title_back=0x7f020352;
    public static final int nd_button_title_back_press=0x7f020353;
    public static final int nd_button_title_press=0x7f020354;
    public static final int nd_button_title_selector=0x7f020355;
    public static final int nd_divider_brokenline=0x7f02035c;
    public static final int nd_frame_input=0x7f020362;
    public static final int nd_frame_input_default=0x7f020363;
    public static final int nd_frame_input_focused=0x7f020364;
    public static final int nd_selector_title_back=0x7f0203a1;
    public static final int nd_selector_title_other=0x7f0203a2;
    public static final int nd_title_background=0x7f0203ba;
    public static final int nd_selection_pic_select=0x7f02039f;
    public static final int nd_selection_pic_unselect=0x7f0203a0;
    public static final int nd_login_del=0x7f020379;
    public static final int nd_login_del_normal=0x7f02037a;
    public static final int nd_login_del_pressed=0x7f02037b;
    public static final int nd_login_popup_bg=0x7f02037c;
    public static final int nd_recommend_bg=0x7f020383;
    public static final int nd_recommend_btn_comm=0x7f020384;
    public static final int nd_recommend_btn_comm_01=0x7f020385;
    public static final int nd_recommend_btn_comm_02=0x7f020386;
    public static final int nd_recommend_icon_4_n=0x7f020387;
    public static final int nd_recommend_icon_config=0x7f020388;
    public static final int nd_recommend_icon_config_01=0x7f020389;
    public static final int nd_recommend_icon_download_2=0x7f02038a;
    public static final int nd_recommend_icon_download_b=0x7f02038b;
    public static final int nd_recommend_icon_download_tab=0x7f02038c;
    public static final int nd_recommend_shiline=0x7f020396;
    public static final int nd_recommend_icon_more91_01=0x7f02038d;
    public static final int nd_recommend_icon_sys_bar_download=0x7f02038e;
    public static final int nd_recommend_tab_black_01=0x7f02039b;
    public static final int nd_recommend_more_b=0x7f020395;
    public static final int nd_recommend_l_main_bg=0x7f020392;
    public static final int nd_recommend_tab_black_02=0x7f02039c;
    public static final int nd_recommend_smile=0x7f020397;
    public static final int nd_recommend_star_gold=0x7f020399;
    public static final int nd_recommend_star_gray=0x7f02039a;
    public static final int nd_recommend_l_back_1=0x7f02038f;
    public static final int nd_recommend_l_back_2=0x7f020390;
    public static final int nd_recommend_l_btn_back=0x7f020391;
    public static final int nd_recommend_l_top_tool_bg=0x7f020393;
    public static final int nd_recommend_more=0x7f020394;
    public static final int nd_recommend_split_line=0x7f020398;
    public static final int nd_sns_bg_02=0x7f0203a6;
    public static final int nd_sns_back_w=0x7f0203a5;
    public static final int nd_sns_button_delete_icontext_selector=0x7f0203a9;
    public static final int nd_sns_sina_logo=0x7f0203b5;
    public static final int nd_sns_share_01=0x7f0203b3;
    public static final int nd_sns_ten_logo=0x7f0203b6;
    public static final int nd_sns_edit=0x7f0203ae;
    public static final int nd_sns_open_1=0x7f0203b2;
    public static final int nd_sns_delete=0x7f0203ad;
    public static final int nd_sns_btn_comm_01=0x7f0203a7;
    public static final int nd_sns_btn_comm_02=0x7f0203a8;
    public static final int nd_sns_button_icontext_selector_b=0x7f0203aa;
    public static final int nd_sns_closegps=0x7f0203ac;
    public static final int nd_sns_line_dotted_15=0x7f0203af;
    public static final int nd_sns_line_gradient_gray_up=0x7f0203b0;
    public static final int nd_sns_ongps=0x7f0203b1;
    public static final int nd_sns_title=0x7f0203b7;
    public static final int nd_sns_xuxianrow=0x7f0203b9;
    public static final int nd_logo=0x7f02037d;
    public static final int nd_sns_share_02=0x7f0203b4;
    public static final int ic_launcher=0x7f0202b8;
    public static final int icon=0x7f0202c4;
    public static final int arrow_1=0x7f02003f;
    public static final int title_back_1=0x7f0204ae;
    public static final int title_back_2=0x7f0204af;
    public static final int nd_sns_weibo_textcount_bg=0x7f0203b8;
    public static final int nd_checkbox=0x7f020359;
    public static final int nd_sns_checkbox_gps_selector=0x7f0203ab;
    public static final int bt_header_return_bg=0x7f0200bc;
    public static final int bt_header_return_bg_normal1=0x7f0200be;
    public static final int bt_header_return_bg_over1=0x7f0200c0;
    
    
        public static final int add_upload_file=0x7f020014;
        public static final int home=0x7f0202b2;
    	public static final int nd_btn_del=0x7f02034f;
    	public static final int team_file_share=0x7f0204a8;
    	public static final int team_file_list_share_normal=0x7f0204a6;
    	public static final int team_file_list_share_over=0x7f0204a7;
    	public static final int teamfile_icon_back_1=0x7f0204a9;
    	public static final int teamfile_icon_back_2=0x7f0204aa;
    	public static final int teamfile_title_back=0x7f0204ab;
    	public static final int file_upload_normal=0x7f020292;
    	public static final int file_upload_over=0x7f020293;
        public static final int file_share_storage_bg = 0x7f020291;
        public static final int file_list_down_normal = 0x7f02028f;
        public static final int file_list_down_over = 0x7f020290;
        public static final int file_down_load = 0x7f02028e;
		
		public static final int down_progress_bar_states = 0x7f020203;
		
    	public static final int large_file_type_icon = 0x7f0202e5;
        public static final int large_app_type_icon = 0x7f0202e3;
        public static final int large_photo_type_icon = 0x7f0202e8;
        public static final int large_music_type_icon = 0x7f0202e6;
        public static final int large_txt_type_icon = 0x7f0202ea;
        public static final int large_ppt_type_icon = 0x7f0202e9;
        public static final int large_word_type_icon = 0x7f0202ec;
        public static final int large_excel_type_icon = 0x7f0202e4;
        public static final int large_zip_type_icon = 0x7f0202ed;
        public static final int large_pdf_type_icon = 0x7f0202e7;
        public static final int large_unknown_type_icon = 0x7f0202eb;
        public static final int progress_bar_states = 0x7f02040d;
        public static final int progressbar_bg = 0x7f02040f;
        public static final int progressbar_progress = 0x7f020410;
        public static final int down_progressbar_bg = 0x7f020204;
        public static final int down_progressbar_progress = 0x7f020205;
        public static final int state_downloading = 0x7f02048e;
        public static final int state_downloaded = 0x7f02048d;
        public static final int progressbar_progress_clip = 0x7f020411;
        public static final int unknow = 0x7f0204d7;
    }



    public static final class id {
        public static final int imgV_ico=0x7f080360;

        public static final int tvTitle = 0x7f08003e;
        public static final int linearLayout4=0x7f080379;
        public static final int tvBack=0x7f080381;

        public static final int lvUserList=0x7f0801b1;
        public static final int tv91Clause=0x7f08037c;
        public static final int registStart=0x7f08037d;
        public static final int cbShowPassword=0x7f08037a;
        public static final int linearLayout2=0x7f08002c;
        public static final int linearLayout3=0x7f08035b;
        public static final int etPassword=0x7f08002d;
        public static final int etCheckcode=0x7f08002f;
        public static final int imgCheckcode=0x7f080031;
        public static final int llChange=0x7f080030;
        public static final int tvChange=0x7f080032;
        public static final int cbSavePassword=0x7f080033;
        public static final int part1=0x7f080026;
        public static final int llCheckcode=0x7f08002e;
        public static final int etAccount=0x7f080028;
        public static final int relativeLayout2=0x7f080357;
        public static final int llLogo=0x7f080358;
        public static final int tvForgetPassword=0x7f080037;
        public static final int linearLayout1=0x7f080027;
        public static final int login=0x7f080034;
        public static final int textView1=0x7f080359;
        public static final int license=0x7f08036a;
        public static final int linearLayoutMobile=0x7f08035a;
        public static final int registFinish=0x7f08038b;
        public static final int svTheaterSubject=0x7f080371;
        public static final int tvSoftDes=0x7f080372;
        public static final int fRating1=0x7f08036c;
        public static final int fRating2=0x7f08036d;
        public static final int fRating3=0x7f08036e;
        public static final int fRating4=0x7f08036f;
        public static final int fRating5=0x7f080370;
        public static final int textView2=0x7f080376;
        public static final int textView3=0x7f080378;
        public static final int contenId=0x7f080375;
        public static final int company=0x7f08036b;
        public static final int SoftDownloadId=0x7f080373;
        public static final int resend=0x7f080387;
        public static final int rLayout1=0x7f080382;
        public static final int rLayout2=0x7f080385;
        public static final int etMobile=0x7f080383;
        public static final int etNickname=0x7f080377;
        public static final int getCode=0x7f080384;
        public static final int ll1=0x7f080386;
        public static final int regist=0x7f080036;
        public static final int llRegist=0x7f08035c;
        public static final int tab_label=0x7f08035d;
        public static final int head_tipsTextView=0x7f080191;
        public static final int share = 0x7f080049;

        public static final int download = 0x7f08004a;
        public static final int lv91SoftList = 0x7f080366;
        public static final int no_data =0x7f080367;
        public static final int titleId=0x7f080369;
        public static final int tvUsername=0x7f0803af;
        public static final int tvMail=0x7f0803ae;
        public static final int contactId=0x7f0803a9;
        public static final int edtBlogId=0x7f0803a8;
        public static final int autoCompleteTextView1=0x7f08039f;
        public static final int cancelId=0x7f08039e;
        public static final int setlistInfoId=0x7f0803a0;
        public static final int edtBlog=0x7f08039b;
        public static final int respondText=0x7f0803a6;
        public static final int im1=0x7f080374;
        public static final int SetTitleId=0x7f080390;
        public static final int snsSetbackId=0x7f08038f;
        public static final int tv_sns_follow_title=0x7f080395;
        public static final int tv_sns_follow_name=0x7f080396;
        public static final int sns_follow_check=0x7f080397;
        public static final int ll_sns_follow_set=0x7f08038e;
        public static final int viewbkId=0x7f08038c;
        public static final int mesgTipId=0x7f080391;
        public static final int idMainBk=0x7f08038d;
        public static final int tipTitleId=0x7f080392;
        public static final int progress_largeId=0x7f080393;
        public static final int wv=0x7f080394;
        public static final int download_notification_soft=0x7f080361;
        public static final int download_notification_down_progress=0x7f080363;
        public static final int download_notification_down_progress_bar=0x7f080365;
        public static final int download_notification_progressblock=0x7f080364;
        public static final int tvDo=0x7f0803ac;
        public static final int RelativeLayout=0x7f0803ab;
        public static final int suggestText=0x7f0803a5;
        public static final int SuggestList=0x7f0803aa;
        public static final int bottomLayout=0x7f080368;
        public static final int ll_progress=0x7f080362;
        public static final int progressbar=0x7f08035f;
        public static final int webView=0x7f08035e;
        public static final int agree=0x7f08037b;
        public static final int head_contentLayout=0x7f08018f;

        public static final int tvHint=0x7f08039d;


        public static final int back = 0x7f080149;
        public static final int bBack = 0x7f08043c;
        public static final int btnBack = 0x7f080399;
        public static final int layout_main = 0x7f08037e;
        public static final int layout_title_bar = 0x7f08037f;
        public static final int llleft=0x7f080380;
        public static final int file_type_icon=0x7f0801c7;
        public static final int file_name=0x7f080045;
        public static final int file_size=0x7f080046;
        public static final int file_modify_time=0x7f0801c8;
        public static final int create_time=0x7f080048;
        public static final int create_name=0x7f080047;
        public static final int file_list=0x7f0801c6;
        public static final int file_list_view=0x7f080043;
        public static final int add_upload_file=0x7f08003f;
        public static final int capacity_usage=0x7f080041;
        public static final int capacity=0x7f080040;
        public static final int upload_download_progress_bar=0x7f08004b;
        public static final int tvBlank=0x7f080042;
        public static final int icon_type=0x7f080044;
        public static final int home=0x7f08003d;
    
        public static final int head_lastUpdatedTextView=0x7f080192;
        public static final int head_arrowImageView=0x7f080190;
        public static final int head_progressBar=0x7f08008b;
        public static final int progressBar_footer=0x7f0802c4;
        public static final int text_footer=0x7f0802c5;
    
        public static final int btn_drop_down=0x7f080029;
        public static final int textView11=0x7f08002b;
        public static final int ll2 = 0x7f080388;
        public static final int ll3 = 0x7f080389;
        public static final int ll4 = 0x7f08038a;

        public static final int rightLayout = 0x7f0803ad;
        public static final int root_layout = 0x7f080398;

        public static final int textViewHit = 0x7f0803a7;
        public static final int btnSend = 0x7f08039a;

        public static final int ItemImage=0x7f0803a3;
        public static final int ItemImageOptId=0x7f0803a4;
        public static final int ItemTextId=0x7f0803a1;
        public static final int LinearLayout01=0x7f0800ba;
        public static final int image=0x7f080210;
        public static final int ivImage=0x7f08039c;
        public static final int list_item_near_text=0x7f0803a2;
        public static final int softDownload=0x7f08043d;
        public static final int title=0x7f080148;

    public static final int menu_settings=0x7f0805c0;

    public static final int btnDel=0x7f0803b0;
    
    }
    public static final class layout {
        public static final int main=0x7f0300a0;

        public static final int activity_shared_file_list_item = 0x7f03000b;
        public static final int file_explorer_list = 0x7f03005a;
        public static final int activity_shared_file_list = 0x7f03000a;
        public static final int file_explorer_list_item = 0x7f03005b;
        public static final int list_view_footer = 0x7f03009a;
        public static final int custom_list_view_header = 0x7f03004b;
    public static final int nd_suggest_item=0x7f0300ce;
    public static final int nd_login=0x7f0300be;
    public static final int nd_login_tab_item=0x7f0300c1;
    public static final int nd_open_url=0x7f0300c2;
    public static final int nd_user_item=0x7f0300d2;
    public static final int nd_recommend_notification=0x7f0300c3;
    public static final int nd_recommend_soft_detail=0x7f0300c5;
    public static final int nd_recommend_soft_iteminfo=0x7f0300c6;
    public static final int nd_recommend_soft_demo=0x7f0300c4;
    public static final int nd_regist=0x7f0300c7;
    public static final int nd_regist_commonlayout=0x7f0300c8;
    public static final int nd_regist_mobile=0x7f0300c9;
    public static final int nd_user_popup=0x7f0300d3;
    public static final int nd_title=0x7f0300d0;
    public static final int nd_title_login=0x7f0300d1;
    public static final int nd_sns_authorized=0x7f0300ca;
    public static final int nd_sns_set=0x7f0300cc;
    public static final int nd_sns_setlist_item=0x7f0300cd;
    public static final int nd_sns_edit=0x7f0300cb;
    public static final int nd_suggest_submitopinion=0x7f0300cf;
    }
    public static final class menu {
    	  public static final int activity_shared_file_list=0x7f0e0001;
    }
    public static final class string {
        public static final int anonymous= 0x7f0600eb;
        public static final int app_name = 0x7f060000;
        public static final int canot_upload_null_file = 0x7f0600e2;
        public static final int canot_open_this_type_file = 0x7f0600e4;
        public static final int cancel = 0x7f0600e8;
        public static final int delete = 0x7f0600e0;
        public static final int delete_fail = 0x7f0600e1;
        public static final int download = 0x7f06007e;
        public static final int file_downloading = 0x7f0600e5;
        public static final int file_not_exist = 0x7f0600e3;
        public static final int in_the_process = 0x7f0600ec;
        public static final int myself_name = 0x7f0600d7;
        public static final int no_file = 0x7f0600db;
        public static final int no_right_to_delete = 0x7f0600df;
        public static final int no_sd = 0x7f0600dd;
        public static final int ok = 0x7f0600e9;
        public static final int get_more = 0x7f0600ea;

        public static final int pull_to_refresh = 0x7f0600d4;

        public static final int pull_to_refresh_pull_label = 0x7f060001;

        public static final int pull_to_refresh_refreshing_label = 0x7f060003;

        public static final int pull_to_refresh_release_label = 0x7f060002;

        public static final int pull_to_refresh_tap_label = 0x7f0600d3;

        public static final int refreshing = 0x7f0600d6;
        public static final int release_spase_for_download = 0x7f0600de;
        public static final int release_to_refresh = 0x7f0600d5;

        public static final int share_after_download = 0x7f0600e7;
        public static final int share_remind = 0x7f0600e6;
        public static final int try_again_for_upload_fail = 0x7f0600dc;
        public static final int wait_for_getting_shared_data = 0x7f0600ed;

        public static final int action_bar_menu_back = 0x7f0600da;
        public static final int action_bar_title_file_pick = 0x7f0600d9;
        public static final int action_bar_title_file_share = 0x7f0600d8;
        public static final int hello_world = 0x7f06009c;
        public static final int menu_settings = 0x7f06009d;
        public static final int project_name = 0x7f06007d;
        public static final int no_data = 0x7f06006e;
        public static final int exec_sql_error = 0x7f06006c;
        public static final int HTTP_COMMUNICATION_ERROR = 0x7f06006d;
    
    
        public static final int nd_nickname_hint=0x7f060064;
        public static final int nd_mail_hint=0x7f060065;
        public static final int nd_verify_code_hint=0x7f060067;
        public static final int nd_verify_code=0x7f060068;
        public static final int nd_phone=0x7f06006a;
        public static final int nd_phone_hint=0x7f060069;
        public static final int nd_phone_code=0x7f06006b;
        public static final int nd_mail=0x7f060066;

        public static final int nd_91_clause=0x7f06005a;
        public static final int nd_91_clause_error=0x7f06001d;
        public static final int nd_account=0x7f060038;
        public static final int nd_account2=0x7f06005d;
        public static final int nd_account_hint=0x7f060040;
        public static final int nd_account_hint2=0x7f06005c;
        public static final int nd_already_login=0x7f060054;
        public static final int nd_already_registed=0x7f06003d;
        public static final int nd_auto_login=0x7f060035;
        public static final int nd_back=0x7f060031;
        public static final int nd_cancel=0x7f060051;
        public static final int nd_cancel_confirm=0x7f06004f;
        public static final int nd_code_wrong=0x7f060060;
        public static final int nd_confirm=0x7f06004e;
        public static final int nd_confirm_del=0x7f060053;
        public static final int nd_confirm_password=0x7f06003c;
        public static final int nd_connect_server_error=0x7f060008;
        public static final int nd_connect_timeout_error=0x7f06000b;
        public static final int nd_empty_account=0x7f060016;
        public static final int nd_empty_username_password=0x7f060015;
        public static final int nd_exec_sql_error=0x7f06000f;
        public static final int nd_forget_password=0x7f06003e;
        public static final int nd_get_code=0x7f06005e;
        public static final int nd_get_user_profile_error=0x7f06001c;
        public static final int nd_get_wlsid_error=0x7f06001b;
        public static final int nd_hint_checkcode=0x7f060044;
        public static final int nd_hint_password=0x7f060043;
        public static final int nd_hint_username=0x7f060042;
        public static final int nd_http_error=0x7f060007;
        public static final int nd_json_error=0x7f06000d;
        public static final int nd_login=0x7f060032;
        public static final int nd_login_account_not_exists=0x7f060027;
        public static final int nd_login_cookie_400=0x7f060028;
        public static final int nd_login_cookie_403=0x7f06002a;
        public static final int nd_login_cookie_404=0x7f06002b;
        public static final int nd_login_cookie_405_OAP=0x7f060029;
        public static final int nd_login_cookie_430=0x7f06002d;
        public static final int nd_login_cookie_503=0x7f06002c;
        public static final int nd_login_init=0x7f060030;
        public static final int nd_login_limit=0x7f060025;
        public static final int nd_login_logining=0x7f060048;
        public static final int nd_login_process_error=0x7f060024;
        public static final int nd_login_psw_error=0x7f060026;
        public static final int nd_login_success=0x7f060049;
        public static final int nd_login_ticket_403=0x7f06002e;
        public static final int nd_login_ticket_404=0x7f06002f;
        public static final int nd_login_u=0x7f06004c;
        public static final int nd_network=0x7f060011;
        public static final int nd_nickname=0x7f060039;
        public static final int nd_no_blank_error=0x7f060023;
        public static final int nd_no_phoneNum_error=0x7f06001e;
        public static final int nd_no_phoneNum_error2=0x7f06001f;
        public static final int nd_not_registed=0x7f06003f;
        public static final int nd_oap_login_error=0x7f060012;
        public static final int nd_ok=0x7f060050;
        public static final int nd_open_db_error=0x7f060010;
        public static final int nd_password=0x7f06003a;
        public static final int nd_password_hint=0x7f060041;
        public static final int nd_phone_bind=0x7f060063;
        public static final int nd_read_agree=0x7f060059;
        public static final int nd_reg_phone_error=0x7f060021;
        public static final int nd_regist=0x7f060036;
        public static final int nd_regist_finish=0x7f060056;
        public static final int nd_regist_lu=0x7f060055;
        public static final int nd_regist_mail=0x7f060058;
        public static final int nd_regist_mobile=0x7f060057;
        public static final int nd_regist_registing=0x7f06004a;
        public static final int nd_regist_success=0x7f06004b;
        public static final int nd_regist_u=0x7f06004d;
        public static final int nd_resend=0x7f060046;
        public static final int nd_resending=0x7f060047;
        public static final int nd_save_password=0x7f060034;
        public static final int nd_send_code_error=0x7f060020;
        public static final int nd_send_code_registing=0x7f06005b;
        public static final int nd_send_repeat=0x7f060061;
        public static final int nd_send_repeat2=0x7f060062;
        public static final int nd_send_success=0x7f06005f;
        public static final int nd_set_user_info_error=0x7f06001a;
        public static final int nd_show_password=0x7f06003b;
        public static final int nd_socket_error=0x7f06000a;
        public static final int nd_socket_timeout_error=0x7f060009;
        public static final int nd_subtmit_checkcode=0x7f060045;
        public static final int nd_uap_login_error=0x7f060013;
        public static final int nd_ui_illegal_name=0x7f060017;
        public static final int nd_ui_illegal_nickname=0x7f060019;
        public static final int nd_ui_illegal_password=0x7f060018;
        public static final int nd_ui_illegal_verifycode=0x7f060022;
        public static final int nd_unknow_error=0x7f06000e;
        public static final int nd_unknown_host_error=0x7f06000c;
        public static final int nd_user_cancel=0x7f060052;
        public static final int nd_user_login=0x7f060033;
        public static final int nd_user_regist=0x7f060037;
        public static final int nd_user_register_error=0x7f060014;

        public static final int recommend_btn=0x7f06007f;
        public static final int soft91_btn=0x7f060080;
        public static final int sns_add=0x7f060092;
        public static final int sns_back=0x7f06008a;
        public static final int sns_cancel=0x7f060083;
        public static final int sns_canceling=0x7f060086;
        public static final int sns_cannot_disassociate=0x7f06009b;
        public static final int sns_content_too_long=0x7f060097;
        public static final int sns_count_hint=0x7f060099;
        public static final int sns_empty=0x7f060098;
        public static final int sns_follow_failure=0x7f060093;
        public static final int sns_follow_success=0x7f060091;
        public static final int sns_follow_title=0x7f06008e;
        public static final int sns_format=0x7f06009a;
        public static final int sns_input_hint=0x7f060096;
        public static final int sns_network_unavailable=0x7f060089;
        public static final int sns_new_blog=0x7f060094;
        public static final int sns_send=0x7f060095;
        public static final int sns_send_wait=0x7f060088;
        public static final int sns_sending=0x7f060087;
        public static final int sns_setInfoNO=0x7f060085;
        public static final int sns_setInfoYes=0x7f060084;
        public static final int sns_setTipMsg=0x7f06008d;
        public static final int sns_setTitle=0x7f06008b;
        public static final int sns_setTitleMsg=0x7f06008c;
        public static final int sns_setauth=0x7f06008f;
        public static final int sns_setauthfail=0x7f060090;
        public static final int sns_sina_blog=0x7f060081;
        public static final int sns_ten_blog=0x7f060082;
        public static final int suggest_advise=0x7f060079;
        public static final int suggest_back=0x7f06007b;
        public static final int suggest_downing=0x7f06007c;
        public static final int suggest_empty=0x7f060075;
        public static final int suggest_fail=0x7f060074;
        public static final int suggest_remain=0x7f06006f;
        public static final int suggest_reply=0x7f060078;
        public static final int suggest_sns_count_hint=0x7f060070;
        public static final int suggest_submit=0x7f06007a;
        public static final int suggest_success=0x7f060073;
        public static final int suggest_title=0x7f060077;
        public static final int suggest_too_long=0x7f060076;
        public static final int suggest_uploading=0x7f060071;
        public static final int suggest_waiting=0x7f060072;
    
    
    }

    public static final class style {
        public static final int setup_main_tab=0x7f070005;
        public static final int style_button=0x7f070006;
        public static final int ActionBarCompat=0x7f070011;
        public static final int ActionBarCompatButton=0x7f070013;
        public static final int ActionBarCompatTitle=0x7f070012;
        public static final int AppBaseTheme=0x7f070010;
        public static final int AppTheme=0x7f070000;
        public static final int sns_backButton=0x7f070008;
        public static final int sns_rightButtonlong=0x7f07000d;
        public static final int sns_titleButton=0x7f070007;
        public static final int sns_titleButtonlong=0x7f07000c;
        public static final int sns_titleDivider=0x7f07000a;
        public static final int sns_titleDivider_bottom=0x7f07000b;
        public static final int sns_titleText=0x7f070009;
        public static final int sns_titlexunxian=0x7f07000e;
        public static final int style_font_black=0x7f070004;
        public static final int style_font_black_big=0x7f070003;
        public static final int style_font_blue_big=0x7f070001;
        public static final int style_font_white_little_normal=0x7f070002;
        public static final int titleText_w=0x7f07000f;
    }
    
}
