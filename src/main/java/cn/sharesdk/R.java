package cn.sharesdk;

public final class R {

    public static final class string {

        public static final int ssdk_bluetooth=2131099787;

        public static final int ssdk_evernote=2131099791;

        public static final int ssdk_flickr=2131099794;
        public static final int ssdk_foursquare=2131099795;
        public static final int ssdk_googleplus=2131099797;
        public static final int ssdk_instagram=2131099798;
        public static final int ssdk_linkedin=2131099816;

        public static final int ssdk_pinterest=2131099836;
        public static final int ssdk_pocket=2131099838;

        public static final int ssdk_twitter=2131099853;

        public static final int ssdk_wechat=2131099857;
        public static final int ssdk_whatsapp=2131099863;

        public static final int ssdk_alipay=2131099785;
        public static final int ssdk_dropbox=2131099789;
        public static final int ssdk_facebook=2131099792;
        public static final int ssdk_instapaper=2131099801;
        public static final int ssdk_line=2131099814;
        public static final int ssdk_renren=2131099842;
        public static final int ssdk_shortmessage=2131099847;
        public static final int ssdk_tencentweibo=2131099851;
        public static final int ssdk_tumblr=2131099852;
	public static final int ssdk_laiwang=2131099811;
        public static final int ssdk_qq=2131099839;

        public static final int ssdk_alipay_client_inavailable=2131099786;
        public static final int ssdk_baidutieba=2131099996;
        public static final int ssdk_baidutieba_client_inavailable=2131099997;
        public static final int ssdk_douban=2131099788;
        public static final int ssdk_email=2131099790;
        public static final int ssdk_facebookmessenger=2131099793;
        public static final int ssdk_google_plus_client_inavailable=2131099796;
        public static final int ssdk_instagram_client_inavailable=2131099799;
        public static final int ssdk_instapager_email_or_password_incorrect=2131099800;
        public static final int ssdk_instapager_login_html=2131099998;
        public static final int ssdk_instapaper_email=2131099802;
        public static final int ssdk_instapaper_login=2131099803;
        public static final int ssdk_instapaper_logining=2131099804;
        public static final int ssdk_instapaper_pwd=2131099805;
        public static final int ssdk_kaixin=2131099806;
        public static final int ssdk_kakaostory=2131099807;
        public static final int ssdk_kakaostory_client_inavailable=2131099808;
        public static final int ssdk_kakaotalk=2131099809;
        public static final int ssdk_kakaotalk_client_inavailable=2131099810;
        public static final int ssdk_laiwang_client_inavailable=2131099812;
        public static final int ssdk_laiwangmoments=2131099813;
        public static final int ssdk_line_client_inavailable=2131099815;
        public static final int ssdk_mingdao=2131099817;
        public static final int ssdk_mingdao_share_content=2131099818;
        public static final int ssdk_neteasemicroblog=2131099819;
        public static final int ssdk_oks_cancel=2131099820;
        public static final int ssdk_oks_finish=2131099821;
        public static final int ssdk_oks_list_friends=2131099822;
        public static final int ssdk_oks_multi_share=2131099823;
        public static final int ssdk_oks_pull_to_refresh=2131099824;
        public static final int ssdk_oks_refreshing=2131099825;
        public static final int ssdk_oks_release_to_refresh=2131099826;
        public static final int ssdk_oks_select_a_friend=2131099827;
        public static final int ssdk_oks_select_one_plat_at_least=2131099828;
        public static final int ssdk_oks_shake2share=2131099829;
        public static final int ssdk_oks_share=2131099830;
        public static final int ssdk_oks_share_canceled=2131099831;
        public static final int ssdk_oks_share_completed=2131099832;
        public static final int ssdk_oks_share_failed=2131099833;
        public static final int ssdk_oks_share_to=2131099834;
        public static final int ssdk_oks_sharing=2131099835;
        public static final int ssdk_pinterest_client_inavailable=2131099837;
        public static final int ssdk_qq_client_inavailable=2131099840;
        public static final int ssdk_qzone=2131099841;
        public static final int ssdk_share_to_baidutieba=2131099999;
        public static final int ssdk_share_to_mingdao=2131099843;
        public static final int ssdk_share_to_qq=2131099844;
        public static final int ssdk_share_to_qzone=2131099845;
        public static final int ssdk_share_to_qzone_default=2131099846;
        public static final int ssdk_sinaweibo=2131099848;
        public static final int ssdk_sohumicroblog=2131099849;
        public static final int ssdk_sohusuishenkan=2131099850;
        public static final int ssdk_use_login_button=2131099854;
        public static final int ssdk_vkontakte=2131099855;
        public static final int ssdk_website=2131099856;
        public static final int ssdk_wechat_client_inavailable=2131099858;
        public static final int ssdk_wechatfavorite=2131099859;
        public static final int ssdk_wechatmoments=2131099860;
        public static final int ssdk_weibo_oauth_regiseter=2131099861;
        public static final int ssdk_weibo_upload_content=2131099862;
        public static final int ssdk_whatsapp_client_inavailable=2131099864;
        public static final int ssdk_yixin=2131099865;
        public static final int ssdk_yixin_client_inavailable=2131099866;
        public static final int ssdk_yixinmoments=2131099867;
        public static final int ssdk_youdao=2131099868;
    }
    public static final class layout {
		public static final int ssdk_oks_skyblue_editpage=2130903156;
		public static final int ssdk_oks_skyblue_editpage_at_layout=2130903157;
		public static final int ssdk_oks_skyblue_editpage_inc_image_layout=2130903158;
		public static final int ssdk_oks_skyblue_share_actionbar=2130903159;
		public static final int ssdk_oks_skyblue_share_platform_list=2130903160;
		public static final int ssdk_oks_skyblue_share_platform_list_item=2130903161;
	}
     public static final class id {
         public static final int titleLayout=2131558566;
         public static final int gridView=2131558640;

         public static final int okImageView=2131558854;

         public static final int logoImageView=2131558855;
         public static final int nameTextView=2131558856;
         public static final int checkedImageView=2131558857;

       public static final int actionbarLayout=2131558839;
       public static final int mainRelLayout=2131558840;
       public static final int backImageView=2131558853;

       public static final int atLayout=2131558845;

       public static final int atTextView=2131558849;
       public static final int atDescTextView=2131558850;
       public static final int imagesLinearLayout=2131558848;
       
       public static final int hScrollView=2131558847;
       public static final int textCounterTextView=2131558846;
       public static final int textEditText=2131558844;
       public static final int divider=2131558843;

       

       public static final int imageRemoveBtn=2131558852;
       public static final int imageView=2131558851;
       public static final int closeImageView=2131558842;
       public static final int titleEditText=2131558841;
	

    }

    public static final class drawable {
		public static final int ssdk_auth_title_back=2130837795;
		public static final int ssdk_back_arr=2130837796;
		public static final int ssdk_logo=2130837797;
		public static final int ssdk_oks_auth_follow_cb_chd=2130837798;
		public static final int ssdk_oks_auth_follow_cb_unc=2130837799;
		public static final int ssdk_oks_auth_title_back=2130837800;
		public static final int ssdk_oks_blue_point=2130837801;
		public static final int ssdk_oks_btn_back_nor=2130837802;
		public static final int ssdk_oks_classic_platform_corners_bg=2130837803;
		public static final int ssdk_oks_edittext_back=2130837804;
		public static final int ssdk_oks_img_cancel=2130837805;
		public static final int ssdk_oks_light_blue_point=2130837806;
		public static final int ssdk_oks_logo_alipay=2130837807;
		public static final int ssdk_oks_logo_bluetooth=2130837808;
		public static final int ssdk_oks_logo_douban=2130837809;
		public static final int ssdk_oks_logo_dropbox=2130837810;
		public static final int ssdk_oks_logo_email=2130837811;
		public static final int ssdk_oks_logo_evernote=2130837812;
		public static final int ssdk_oks_logo_facebook=2130837813;
		public static final int ssdk_oks_logo_facebookmessenger=2130837814;
		public static final int ssdk_oks_logo_flickr=2130837815;
		public static final int ssdk_oks_logo_foursquare=2130837816;
		public static final int ssdk_oks_logo_googleplus=2130837817;
		public static final int ssdk_oks_logo_instagram=2130837818;
		public static final int ssdk_oks_logo_instapaper=2130837819;
		public static final int ssdk_oks_logo_kaixin=2130837820;
		public static final int ssdk_oks_logo_kakaostory=2130837821;
		public static final int ssdk_oks_logo_kakaotalk=2130837822;
		public static final int ssdk_oks_logo_laiwang=2130837823;
		public static final int ssdk_oks_logo_laiwangmoments=2130837824;
		public static final int ssdk_oks_logo_line=2130837825;
		public static final int ssdk_oks_logo_linkedin=2130837826;
		public static final int ssdk_oks_logo_mingdao=2130837827;
		public static final int ssdk_oks_logo_pinterest=2130837828;
		public static final int ssdk_oks_logo_pocket=2130837829;
		public static final int ssdk_oks_logo_qq=2130837830;
		public static final int ssdk_oks_logo_qzone=2130837831;
		public static final int ssdk_oks_logo_renren=2130837832;
		public static final int ssdk_oks_logo_shortmessage=2130837833;
		public static final int ssdk_oks_logo_sinaweibo=2130837834;
		public static final int ssdk_oks_logo_sohusuishenkan=2130837835;
		public static final int ssdk_oks_logo_tencentweibo=2130837836;
		public static final int ssdk_oks_logo_tumblr=2130837837;
		public static final int ssdk_oks_logo_twitter=2130837838;
		public static final int ssdk_oks_logo_vkontakte=2130837839;
		public static final int ssdk_oks_logo_wechat=2130837840;
		public static final int ssdk_oks_logo_wechatfavorite=2130837841;
		public static final int ssdk_oks_logo_wechatmoments=2130837842;
		public static final int ssdk_oks_logo_whatsapp=2130837843;
		public static final int ssdk_oks_logo_yixin=2130837844;
		public static final int ssdk_oks_logo_yixinmoments=2130837845;
		public static final int ssdk_oks_logo_youdao=2130837846;
		public static final int ssdk_oks_pin=2130837847;
		public static final int ssdk_oks_ptr_ptr=2130837848;
		public static final int ssdk_oks_shake_to_share_back=2130837849;
		public static final int ssdk_oks_skyblue_actionbar_back_btn=2130837850;
		public static final int ssdk_oks_skyblue_actionbar_ok_btn=2130837851;
		public static final int ssdk_oks_skyblue_editpage_bg=2130837852;
		public static final int ssdk_oks_skyblue_editpage_close=2130837853;
		public static final int ssdk_oks_skyblue_editpage_divider=2130837854;
		public static final int ssdk_oks_skyblue_editpage_image_bg=2130837855;
		public static final int ssdk_oks_skyblue_editpage_image_remove=2130837856;
		public static final int ssdk_oks_skyblue_logo_alipayshare=2130837857;
		public static final int ssdk_oks_skyblue_logo_alipayshare_checked=2130837858;
		public static final int ssdk_oks_skyblue_logo_baidutieba=2130837859;
		public static final int ssdk_oks_skyblue_logo_baidutieba_checked=2130837860;
		public static final int ssdk_oks_skyblue_logo_bluetooth=2130837861;
		public static final int ssdk_oks_skyblue_logo_bluetooth_checked=2130837862;
		public static final int ssdk_oks_skyblue_logo_douban=2130837863;
		public static final int ssdk_oks_skyblue_logo_douban_checked=2130837864;
		public static final int ssdk_oks_skyblue_logo_dropbox=2130837865;
		public static final int ssdk_oks_skyblue_logo_dropbox_checked=2130837866;
		public static final int ssdk_oks_skyblue_logo_email=2130837867;
		public static final int ssdk_oks_skyblue_logo_email_checked=2130837868;
		public static final int ssdk_oks_skyblue_logo_evernote=2130837869;
		public static final int ssdk_oks_skyblue_logo_evernote_checked=2130837870;
		public static final int ssdk_oks_skyblue_logo_facebook=2130837871;
		public static final int ssdk_oks_skyblue_logo_facebook_checked=2130837872;
		public static final int ssdk_oks_skyblue_logo_facebookmessenger=2130837873;
		public static final int ssdk_oks_skyblue_logo_facebookmessenger_checked=2130837874;
		public static final int ssdk_oks_skyblue_logo_flickr=2130837875;
		public static final int ssdk_oks_skyblue_logo_flickr_checked=2130837876;
		public static final int ssdk_oks_skyblue_logo_foursquare=2130837877;
		public static final int ssdk_oks_skyblue_logo_foursquare_checked=2130837878;
		public static final int ssdk_oks_skyblue_logo_googleplus=2130837879;
		public static final int ssdk_oks_skyblue_logo_googleplus_checked=2130837880;
		public static final int ssdk_oks_skyblue_logo_instagram=2130837881;
		public static final int ssdk_oks_skyblue_logo_instagram_checked=2130837882;
		public static final int ssdk_oks_skyblue_logo_instapaper=2130837883;
		public static final int ssdk_oks_skyblue_logo_instapaper_checked=2130837884;
		public static final int ssdk_oks_skyblue_logo_kaixin=2130837885;
		public static final int ssdk_oks_skyblue_logo_kaixin_checked=2130837886;
		public static final int ssdk_oks_skyblue_logo_kakaostory=2130837887;
		public static final int ssdk_oks_skyblue_logo_kakaostory_checked=2130837888;
		public static final int ssdk_oks_skyblue_logo_kakaotalk=2130837889;
		public static final int ssdk_oks_skyblue_logo_kakaotalk_checked=2130837890;
		public static final int ssdk_oks_skyblue_logo_laiwangmoments=2130837891;
		public static final int ssdk_oks_skyblue_logo_laiwangmoments_checked=2130837892;
		public static final int ssdk_oks_skyblue_logo_line=2130837893;
		public static final int ssdk_oks_skyblue_logo_line_checked=2130837894;
		public static final int ssdk_oks_skyblue_logo_linkedin=2130837895;
		public static final int ssdk_oks_skyblue_logo_linkedin_checked=2130837896;
		public static final int ssdk_oks_skyblue_logo_mingdao=2130837897;
		public static final int ssdk_oks_skyblue_logo_mingdao_checked=2130837898;
		public static final int ssdk_oks_skyblue_logo_neteasemicroblog=2130837899;
		public static final int ssdk_oks_skyblue_logo_neteasemicroblog_checked=2130837900;
		public static final int ssdk_oks_skyblue_logo_pinterest=2130837901;
		public static final int ssdk_oks_skyblue_logo_pinterest_checked=2130837902;
		public static final int ssdk_oks_skyblue_logo_pocket=2130837903;
		public static final int ssdk_oks_skyblue_logo_pocket_checked=2130837904;
		public static final int ssdk_oks_skyblue_logo_qq=2130837905;
		public static final int ssdk_oks_skyblue_logo_qq_checked=2130837906;
		public static final int ssdk_oks_skyblue_logo_qzone=2130837907;
		public static final int ssdk_oks_skyblue_logo_qzone_checked=2130837908;
		public static final int ssdk_oks_skyblue_logo_renren=2130837909;
		public static final int ssdk_oks_skyblue_logo_renren_checked=2130837910;
		public static final int ssdk_oks_skyblue_logo_shortmessage=2130837911;
		public static final int ssdk_oks_skyblue_logo_shortmessage_checked=2130837912;
		public static final int ssdk_oks_skyblue_logo_sinaweibo=2130837913;
		public static final int ssdk_oks_skyblue_logo_sinaweibo_checked=2130837914;
		public static final int ssdk_oks_skyblue_logo_sohumicroblog=2130837915;
		public static final int ssdk_oks_skyblue_logo_sohumicroblog_checked=2130837916;
		public static final int ssdk_oks_skyblue_logo_sohusuishenkan=2130837917;
		public static final int ssdk_oks_skyblue_logo_sohusuishenkan_checked=2130837918;
		public static final int ssdk_oks_skyblue_logo_tencentweibo=2130837919;
		public static final int ssdk_oks_skyblue_logo_tencentweibo_checked=2130837920;
		public static final int ssdk_oks_skyblue_logo_tumblr=2130837921;
		public static final int ssdk_oks_skyblue_logo_tumblr_checked=2130837922;
		public static final int ssdk_oks_skyblue_logo_twitter=2130837923;
		public static final int ssdk_oks_skyblue_logo_twitter_checked=2130837924;
		public static final int ssdk_oks_skyblue_logo_vkontakte=2130837925;
		public static final int ssdk_oks_skyblue_logo_vkontakte_checked=2130837926;
		public static final int ssdk_oks_skyblue_logo_wechat=2130837927;
		public static final int ssdk_oks_skyblue_logo_wechat_checked=2130837928;
		public static final int ssdk_oks_skyblue_logo_wechatfavorite=2130837929;
		public static final int ssdk_oks_skyblue_logo_wechatfavorite_checked=2130837930;
		public static final int ssdk_oks_skyblue_logo_wechatmoments=2130837931;
		public static final int ssdk_oks_skyblue_logo_wechatmoments_checked=2130837932;
		public static final int ssdk_oks_skyblue_logo_whatsapp=2130837933;
		public static final int ssdk_oks_skyblue_logo_whatsapp_checked=2130837934;
		public static final int ssdk_oks_skyblue_logo_yixin=2130837935;
		public static final int ssdk_oks_skyblue_logo_yixin_checked=2130837936;
		public static final int ssdk_oks_skyblue_logo_yixinmoments=2130837937;
		public static final int ssdk_oks_skyblue_logo_yixinmoments_checked=2130837938;
		public static final int ssdk_oks_skyblue_logo_youdao=2130837939;
		public static final int ssdk_oks_skyblue_logo_youdao_checked=2130837940;
		public static final int ssdk_oks_skyblue_platform_checked=2130837941;
		public static final int ssdk_oks_skyblue_platform_checked_disabled=2130837942;
		public static final int ssdk_oks_skyblue_platform_list_item=2130837943;
		public static final int ssdk_oks_skyblue_platform_list_item_selected=2130837944;
		public static final int ssdk_oks_skyblue_platform_list_selector=2130837945;
		public static final int ssdk_oks_title_back=2130837946;
		public static final int ssdk_oks_title_shadow=2130837947;
		public static final int ssdk_oks_yaoyiyao=2130837948;
		public static final int ssdk_title_div=2130837949;
		
}
}
