package com.hg.android.cocos2d;

public final class R {
    public static final class anim {
        public static final int anim=0x7f040000;
    }
    public static final class attr {
        public static final int colorscheme=0x7f010003;
        public static final int faces=0x7f010002;
        public static final int layout=0x7f010001;
        public static final int what=0x7f010000;
    }
    public static final class drawable {
        public static final int banner=0x7f020000;
        public static final int banner_removebutton=0x7f020001;
        public static final int banner_removebutton_tablet=0x7f020002;
        public static final int banner_tablet=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon_xperia=0x7f020005;
        public static final int land_moregames_button=0x7f020006;
        public static final int loader=0x7f020007;
        public static final int moregames_button=0x7f020008;
        public static final int settings_backlight_off=0x7f020009;
        public static final int settings_info=0x7f02000a;
        public static final int settings_openfeint=0x7f02000b;
        public static final int settings_rateme=0x7f02000c;
        public static final int settings_sound_off=0x7f02000d;
        public static final int settings_sound_on=0x7f02000e;
        public static final int settings_vibra_off=0x7f02000f;
        public static final int settings_vibra_on=0x7f020010;
    }
    public static final class id {
        public static final int Default=0x7f070016;
        public static final int GLSurface=0x7f070015;
        public static final int ad_background=0x7f070003;
        public static final int ad_layout=0x7f070017;
        public static final int ad_x_button=0x7f070002;
        public static final int bt_mg_asklater=0x7f070006;
        public static final int bt_mg_asknever=0x7f070007;
        public static final int bt_mg_buynow=0x7f070005;
        public static final int bt_rateme_ratelater=0x7f07000a;
        public static final int bt_rateme_ratenever=0x7f07000b;
        public static final int bt_rateme_ratenow=0x7f070009;
        public static final int dlc_remove_ads_buy=0x7f07000e;
        public static final int dlc_remove_ads_description=0x7f07000c;
        public static final int dlc_remove_ads_later=0x7f07000f;
        public static final int dlc_remove_ads_sponsorpay=0x7f07000d;
        public static final int getMoneyByPaying=0x7f07001a;
        public static final int getMoneyForFree=0x7f070019;
        public static final int iDontWantMoneyForFree=0x7f07001b;
        public static final int land_moregames_button=0x7f070001;
        public static final int mg_moregames_description=0x7f070004;
        public static final int mg_ratenow_description=0x7f070008;
        public static final int moregames_button=0x7f070000;
        public static final int music_checkbox=0x7f070010;
        public static final int music_volume=0x7f070011;
        public static final int settings_info=0x7f07001e;
        public static final int settings_sound=0x7f07001c;
        public static final int settings_vibra=0x7f07001d;
        public static final int sfx_checkbox=0x7f070012;
        public static final int sfx_volume=0x7f070013;
        public static final int sound_settings_ok=0x7f070014;
        public static final int yourBrokeLabel=0x7f070018;
    }
    public static final class layout {
        public static final int dlg_moregames=0x7f030000;
        public static final int dlg_rateme=0x7f030001;
        public static final int dlg_remove_ads=0x7f030002;
        public static final int layout_config_sound=0x7f030003;
        public static final int main=0x7f030004;
        public static final int your_broke=0x7f030005;
    }
    public static final class menu {
        public static final int settings=0x7f090000;
    }
    public static final class raw {
        public static final int announcer_10s=0x7f050000;
        public static final int announcer_1min=0x7f050001;
        public static final int announcer_30s=0x7f050002;
        public static final int announcer_321go=0x7f050003;
        public static final int announcer_armageddon=0x7f050004;
        public static final int announcer_bomb=0x7f050005;
        public static final int announcer_cannon=0x7f050006;
        public static final int announcer_countdown=0x7f050007;
        public static final int announcer_dominating=0x7f050008;
        public static final int announcer_dynamite=0x7f050009;
        public static final int announcer_extratime=0x7f05000a;
        public static final int announcer_gameover=0x7f05000b;
        public static final int announcer_getready=0x7f05000c;
        public static final int announcer_godlike=0x7f05000d;
        public static final int announcer_gravity=0x7f05000e;
        public static final int announcer_great=0x7f05000f;
        public static final int announcer_hover=0x7f050010;
        public static final int announcer_impressive=0x7f050011;
        public static final int announcer_laser=0x7f050012;
        public static final int announcer_matchover=0x7f050013;
        public static final int announcer_mega=0x7f050014;
        public static final int announcer_monster=0x7f050015;
        public static final int announcer_nitro=0x7f050016;
        public static final int announcer_power=0x7f050017;
        public static final int announcer_quadbonus=0x7f050018;
        public static final int announcer_stageclear=0x7f050019;
        public static final int announcer_timeup=0x7f05001a;
        public static final int announcer_tryagain=0x7f05001b;
        public static final int announcer_twinbonus=0x7f05001c;
        public static final int announcer_wreckingball=0x7f05001d;
        public static final int announcer_youlose=0x7f05001e;
        public static final int announcer_youwin=0x7f05001f;
        public static final int barrel_boom=0x7f050020;
        public static final int bomb=0x7f050021;
        public static final int bomb_boom=0x7f050022;
        public static final int bomb_wire=0x7f050023;
        public static final int boost=0x7f050024;
        public static final int box_break=0x7f050025;
        public static final int bulldozer_atmo=0x7f050026;
        public static final int bulldozer_backward_1=0x7f050027;
        public static final int bulldozer_backward_2=0x7f050028;
        public static final int bulldozer_backward_3=0x7f050029;
        public static final int bulldozer_impact_0=0x7f05002a;
        public static final int bulldozer_impact_1=0x7f05002b;
        public static final int bulldozer_impact_10=0x7f05002c;
        public static final int bulldozer_impact_11=0x7f05002d;
        public static final int bulldozer_impact_2=0x7f05002e;
        public static final int bulldozer_impact_3=0x7f05002f;
        public static final int bulldozer_impact_4=0x7f050030;
        public static final int bulldozer_impact_5=0x7f050031;
        public static final int bulldozer_impact_6=0x7f050032;
        public static final int bulldozer_impact_7=0x7f050033;
        public static final int bulldozer_impact_8=0x7f050034;
        public static final int bulldozer_impact_9=0x7f050035;
        public static final int bulldozer_impact_loud=0x7f050036;
        public static final int bulldozer_move=0x7f050037;
        public static final int bulldozer_rubble_1=0x7f050038;
        public static final int bulldozer_rubble_2=0x7f050039;
        public static final int bulldozer_rubble_3=0x7f05003a;
        public static final int bulldozer_start=0x7f05003b;
        public static final int butch=0x7f05003c;
        public static final int button_0=0x7f05003d;
        public static final int button_1=0x7f05003e;
        public static final int button_2=0x7f05003f;
        public static final int button_3=0x7f050040;
        public static final int click=0x7f050041;
        public static final int combochant=0x7f050042;
        public static final int crash_0=0x7f050043;
        public static final int crash_1=0x7f050044;
        public static final int crash_2=0x7f050045;
        public static final int crash_3=0x7f050046;
        public static final int crash_4=0x7f050047;
        public static final int crash_5=0x7f050048;
        public static final int crash_6=0x7f050049;
        public static final int crash_7=0x7f05004a;
        public static final int crash_8=0x7f05004b;
        public static final int dynamite=0x7f05004c;
        public static final int dynamite_detonate=0x7f05004d;
        public static final int gateway=0x7f05004e;
        public static final int gateway_close=0x7f05004f;
        public static final int gold_rubble=0x7f050050;
        public static final int gravity=0x7f050051;
        public static final int hover_dozer=0x7f050052;
        public static final int item_deselect=0x7f050053;
        public static final int jackace=0x7f050054;
        public static final int levelup=0x7f050055;
        public static final int lightsaber=0x7f050056;
        public static final int machinegun=0x7f050057;
        public static final int menu_loop=0x7f050058;
        public static final int meteor_1=0x7f050059;
        public static final int meteor_2=0x7f05005a;
        public static final int meteor_3=0x7f05005b;
        public static final int meteor_4=0x7f05005c;
        public static final int money_counter=0x7f05005d;
        public static final int money_counter_done=0x7f05005e;
        public static final int music_ingame_1=0x7f05005f;
        public static final int music_ingame_2=0x7f050060;
        public static final int music_intro=0x7f050061;
        public static final int oakland=0x7f050062;
        public static final int pickup_1=0x7f050063;
        public static final int pickup_2=0x7f050064;
        public static final int pickup_machinegun=0x7f050065;
        public static final int pickup_shovel=0x7f050066;
        public static final int rick=0x7f050067;
        public static final int robin=0x7f050068;
        public static final int score_counter=0x7f050069;
        public static final int shop_buy=0x7f05006a;
        public static final int stamp=0x7f05006b;
        public static final int starting_applause=0x7f05006c;
        public static final int versus=0x7f05006d;
        public static final int victory=0x7f05006e;
        public static final int vlad=0x7f05006f;
        public static final int wipe=0x7f050070;
    }
    public static final class string {
        public static final int BEAT_THE_SCORE=0x7f060025;
        public static final int BUTCH_INTRO=0x7f060026;
        public static final int BUTCH_ROUSER1=0x7f060027;
        public static final int BUTCH_ROUSER2=0x7f060028;
        public static final int BUTCH_ROUSER3=0x7f060029;
        public static final int BUTCH_WIN1=0x7f06002a;
        public static final int BUTCH_WIN2=0x7f06002b;
        public static final int BUTCH_WIN3=0x7f06002c;
        public static final int CHARACTER_CHANGE=0x7f06002d;
        public static final int CHARACTER_CHANGE_CONTINUE=0x7f06002e;
        public static final int CHARBUILD_TOP=0x7f06002f;
        public static final int CHARSEL_REWARD=0x7f060030;
        public static final int CHARSEL_TOP=0x7f060031;
        public static final int CHARSEL_XP=0x7f060032;
        public static final int CONTROLS=0x7f060033;
        public static final int DESTROY_WITHIN_TIMELIMIT=0x7f060034;
        public static final int GAMEGOALS=0x7f060035;
        public static final int GAMEMODE_QUICKMATCH=0x7f060036;
        public static final int GAMEMODE_QUICK_DESCRIPTION=0x7f060037;
        public static final int GAMEMODE_TOP=0x7f060038;
        public static final int GAMEMODE_TOURNAMENT=0x7f060039;
        public static final int GAMEMODE_TOUR_DESCRIPTION=0x7f06003a;
        public static final int HINT1=0x7f06003b;
        public static final int HINT10=0x7f06003c;
        public static final int HINT11=0x7f06003d;
        public static final int HINT12=0x7f06003e;
        public static final int HINT13=0x7f06003f;
        public static final int HINT14=0x7f060040;
        public static final int HINT15=0x7f060041;
        public static final int HINT16=0x7f060042;
        public static final int HINT17=0x7f060043;
        public static final int HINT18=0x7f060044;
        public static final int HINT19=0x7f060045;
        public static final int HINT2=0x7f060046;
        public static final int HINT20=0x7f060047;
        public static final int HINT21=0x7f060048;
        public static final int HINT22=0x7f060049;
        public static final int HINT23=0x7f06004a;
        public static final int HINT24=0x7f06004b;
        public static final int HINT25=0x7f06004c;
        public static final int HINT3=0x7f06004d;
        public static final int HINT4=0x7f06004e;
        public static final int HINT5=0x7f06004f;
        public static final int HINT6=0x7f060050;
        public static final int HINT7=0x7f060051;
        public static final int HINT8=0x7f060052;
        public static final int HINT9=0x7f060053;
        public static final int HOLD_FOR_DPAD=0x7f060054;
        public static final int JACKACE_INTRO=0x7f060055;
        public static final int JACKACE_ROUSER1=0x7f060056;
        public static final int JACKACE_ROUSER2=0x7f060057;
        public static final int JACKACE_ROUSER3=0x7f060058;
        public static final int JACKACE_WIN1=0x7f060059;
        public static final int JACKACE_WIN2=0x7f06005a;
        public static final int JACKACE_WIN3=0x7f06005b;
        public static final int LEVELENDSCENE_LEFTPOWERUPS=0x7f06005c;
        public static final int LEVELENDSCENE_LEVEL=0x7f06005d;
        public static final int LEVELENDSCENE_LOST=0x7f06005e;
        public static final int LEVELENDSCENE_LVL=0x7f06005f;
        public static final int LEVELENDSCENE_MONEY=0x7f060060;
        public static final int LEVELENDSCENE_NEWLEVEL_MONEY=0x7f060061;
        public static final int LEVELENDSCENE_REWARD=0x7f060062;
        public static final int LEVELENDSCENE_SCORE=0x7f060063;
        public static final int LEVELENDSCENE_TIMEBONUS=0x7f060064;
        public static final int LEVELENDSCENE_TITLE=0x7f060065;
        public static final int LEVELENDSCENE_WON=0x7f060066;
        public static final int LOCKED=0x7f060067;
        public static final int Money1=0x7f0600c5;
        public static final int Money2=0x7f0600c6;
        public static final int Money3=0x7f0600c7;
        public static final int Money4=0x7f0600c8;
        public static final int Money5=0x7f0600c9;
        public static final int OAKLAND_INTRO=0x7f060068;
        public static final int OAKLAND_ROUSER1=0x7f060069;
        public static final int OAKLAND_ROUSER2=0x7f06006a;
        public static final int OAKLAND_ROUSER3=0x7f06006b;
        public static final int OAKLAND_WIN1=0x7f06006c;
        public static final int OAKLAND_WIN2=0x7f06006d;
        public static final int OAKLAND_WIN3=0x7f06006e;
        public static final int OR=0x7f06006f;
        public static final int PAUSE_LABEL=0x7f060070;
        public static final int PICKUP_BOMB=0x7f060071;
        public static final int PICKUP_BOMB_DESCRIPTION=0x7f060072;
        public static final int PICKUP_BOOST=0x7f060073;
        public static final int PICKUP_BOOST_DESCRIPTION=0x7f060074;
        public static final int PICKUP_DYNAMITE=0x7f060075;
        public static final int PICKUP_DYNAMITE_DESCRIPTION=0x7f060076;
        public static final int PICKUP_GRAVITY=0x7f060077;
        public static final int PICKUP_GRAVITY_DESCRIPTION=0x7f060078;
        public static final int PICKUP_GUN=0x7f060079;
        public static final int PICKUP_GUN_DESCRIPTION=0x7f06007a;
        public static final int PICKUP_HOVER=0x7f06007b;
        public static final int PICKUP_HOVER_DESCRIPTION=0x7f06007c;
        public static final int PICKUP_LAZER=0x7f06007d;
        public static final int PICKUP_LAZER_DESCRIPTION=0x7f06007e;
        public static final int PICKUP_MEGA_DOZER=0x7f06007f;
        public static final int PICKUP_MEGA_DOZER_DESCRIPTION=0x7f060080;
        public static final int PICKUP_POWER=0x7f060081;
        public static final int PICKUP_POWER_DESCRIPTION=0x7f060082;
        public static final int PICKUP_TIMEBONUS=0x7f060083;
        public static final int PICKUP_TIMEBONUS_DESCRIPTION=0x7f060084;
        public static final int PICKUP_UNLOCKED=0x7f060085;
        public static final int PICKUP_X2=0x7f060086;
        public static final int PICKUP_X2_DESCRIPTION=0x7f060087;
        public static final int PICKUP_X4=0x7f060088;
        public static final int PICKUP_X4_DESCRIPTION=0x7f060089;
        public static final int POINTS_LOADING_MATCH_1=0x7f06008a;
        public static final int POWERUP_MONEY_NO=0x7f06008b;
        public static final int POWERUP_MONEY_QUESTION_1=0x7f06008c;
        public static final int POWERUP_MONEY_QUESTION_2=0x7f0600ca;
        public static final int POWERUP_MONEY_YES_FREE=0x7f06008d;
        public static final int RICK_INTRO=0x7f06008e;
        public static final int RICK_ROUSER1=0x7f06008f;
        public static final int RICK_ROUSER2=0x7f060090;
        public static final int RICK_ROUSER3=0x7f060091;
        public static final int RICK_WIN1=0x7f060092;
        public static final int RICK_WIN2=0x7f060093;
        public static final int RICK_WIN3=0x7f060094;
        public static final int ROBIN_INTRO=0x7f060095;
        public static final int ROBIN_ROUSER1=0x7f060096;
        public static final int ROBIN_ROUSER2=0x7f060097;
        public static final int ROBIN_ROUSER3=0x7f060098;
        public static final int ROBIN_WIN1=0x7f060099;
        public static final int ROBIN_WIN2=0x7f06009a;
        public static final int ROBIN_WIN3=0x7f06009b;
        public static final int SHOP_SCENE_ADS=0x7f06009c;
        public static final int SHOP_SCENE_GET_IT=0x7f06009d;
        public static final int SHOP_SCENE_MONEY=0x7f06009e;
        public static final int SHOP_SCENE_MONEY1=0x7f06009f;
        public static final int SHOP_SCENE_MONEY2=0x7f0600a0;
        public static final int SHOP_SCENE_MONEY3=0x7f0600a1;
        public static final int SHOP_SCENE_MONEY4=0x7f0600a2;
        public static final int SHOP_SCENE_MONEY5=0x7f0600a3;
        public static final int SHOP_SCENE_POWERUPS=0x7f0600a4;
        public static final int SHOP_SCENE_POWERUPS_ITEM=0x7f0600a5;
        public static final int SHOP_SCENE_REMOVE_ADS=0x7f0600a6;
        public static final int SHOP_SCENE_SPONSOR=0x7f0600a7;
        public static final int SHOP_SCENE_SPONSORPAY=0x7f0600a8;
        public static final int SHOP_SCENE_TITLE=0x7f0600a9;
        public static final int STAGE_CLEAR=0x7f0600aa;
        public static final int SWIPE_OVER_SCREEN=0x7f0600ab;
        public static final int TIME_UP=0x7f0600ac;
        public static final int TOUR_TOURNAMENT=0x7f0600ad;
        public static final int T_AD_CONTINUE=0x7f060000;
        public static final int T_AD_MESSAGE=0x7f060001;
        public static final int T_AD_PURCHASE=0x7f060002;
        public static final int T_AD_WARNING=0x7f060003;
        public static final int T_APPNAME=0x7f0600ae;
        public static final int T_COPYRIGHT=0x7f0600af;
        public static final int T_CROSS_PROMO_HEADER=0x7f060004;
        public static final int T_CROSS_PROMO_LATER=0x7f060005;
        public static final int T_CROSS_PROMO_NO=0x7f060006;
        public static final int T_CROSS_PROMO_TEXT=0x7f060007;
        public static final int T_CROSS_PROMO_YES=0x7f060008;
        public static final int T_FLURRY_ANALYTICS_DISCLAIMER=0x7f060009;
        public static final int T_GOOGLE_ANALYTICS_DISCLAIMER=0x7f06000a;
        public static final int T_INAPP_BUY=0x7f06000b;
        public static final int T_INAPP_BUY_SHORT=0x7f06000c;
        public static final int T_INAPP_OK=0x7f06000d;
        public static final int T_INAPP_PURCHASE_POPUP=0x7f06000e;
        public static final int T_INAPP_THANKS=0x7f06000f;
        public static final int T_INNAPP_REMOVE_ADS=0x7f060010;
        public static final int T_INTERSTITIAL_COUNTDOWN=0x7f060011;
        public static final int T_MENU_EFFECTS=0x7f0600b0;
        public static final int T_MENU_INFO=0x7f0600b1;
        public static final int T_MENU_INFO_VENDOR=0x7f0600b2;
        public static final int T_MENU_OFF=0x7f0600b3;
        public static final int T_MENU_OK=0x7f0600b4;
        public static final int T_MENU_ON=0x7f0600b5;
        public static final int T_MENU_OPEN_FEINT=0x7f0600b6;
        public static final int T_MENU_OPTIONS_MUSIC=0x7f0600b7;
        public static final int T_MENU_OPTIONS_RESTART=0x7f0600b8;
        public static final int T_MENU_OPTIONS_SOUND=0x7f0600b9;
        public static final int T_MENU_OPTIONS_SOUNDFX=0x7f0600ba;
        public static final int T_MENU_OPTIONS_SOUND_SLIDER=0x7f0600bb;
        public static final int T_MENU_VIBRA=0x7f0600bc;
        public static final int T_MORE_GAMES=0x7f060012;
        public static final int T_MORE_GAMES_ASCII=0x7f060013;
        public static final int T_PRIVACY_POLICY=0x7f06001e;
        public static final int T_RATING_HEADER=0x7f060014;
        public static final int T_RATING_LATER=0x7f060015;
        public static final int T_RATING_NO=0x7f060016;
        public static final int T_RATING_TEXT=0x7f060017;
        public static final int T_RATING_YES=0x7f060018;
        public static final int T_REMOVE_ADS_NO=0x7f060019;
        public static final int T_REMOVE_ADS_QUESTION=0x7f06001a;
        public static final int T_REMOVE_ADS_YES_FREE=0x7f06001b;
        public static final int T_REMOVE_ADS_YES_PAY=0x7f06001c;
        public static final int T_SPONSORPAY_DISCLAIMER=0x7f06001d;
        public static final int Unlock_Powerups=0x7f0600cb;
        public static final int VLAD_INTRO=0x7f0600bd;
        public static final int VLAD_ROUSER1=0x7f0600be;
        public static final int VLAD_ROUSER2=0x7f0600bf;
        public static final int VLAD_ROUSER3=0x7f0600c0;
        public static final int VLAD_WIN1=0x7f0600c1;
        public static final int VLAD_WIN2=0x7f0600c2;
        public static final int VLAD_WIN3=0x7f0600c3;
        public static final int YOU_WIN=0x7f0600c4;
        public static final int moregames_webview_activity_listener=0x7f06001f;
        public static final int moregames_webview_game_activity_class=0x7f060020;
        public static final int moregames_webview_source_orientation=0x7f060022;
        public static final int moregames_webview_game_orientation=0x7f060023;
        public static final int moregames_webview_url_prefix=0x7f060021;
        public static final int xperiaplay_moregames_webview_activity_orientation=0x7f060024;
    }
    public static final class style {
        public static final int ActionBar=0x7f080001;
        public static final int MainActivityStyle=0x7f080000;
    }
    public static final class styleable {
        /** Attributes that can be used with a FacebookLikeButton.
           @see #FacebookLikeButton_colorscheme
           @see #FacebookLikeButton_faces
           @see #FacebookLikeButton_layout
           @see #FacebookLikeButton_what
         */
        public static final int[] FacebookLikeButton={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the <code>colorscheme</code>
          attribute's value can be found in the FacebookLikeButton array.
          @see #FacebookLikeButton
         */
        public static final int FacebookLikeButton_colorscheme = 3;
        /**
          <p>This symbol is the offset where the <code>faces</code>
          attribute's value can be found in the FacebookLikeButton array.
          @see #FacebookLikeButton
         */
        public static final int FacebookLikeButton_faces = 2;
        /**
          <p>This symbol is the offset where the <code>layout</code>
          attribute's value can be found in the FacebookLikeButton array.
          @see #FacebookLikeButton
         */
        public static final int FacebookLikeButton_layout = 1;
        /**
          <p>This symbol is the offset where the <code>what</code>
          attribute's value can be found in the FacebookLikeButton array.
          @see #FacebookLikeButton
         */
        public static final int FacebookLikeButton_what = 0;
    };
}
