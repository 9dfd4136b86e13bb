package jp.co.cyberagent.applipromotion;

public final class R {
    public static final class anim {
        public static final int applipromotion_wall_animation_none = 2130968576;
        public static final int applipromotion_wall_animation_open_exit = 2130968577;
        public static final int applipromotion_wall_animation_zoom_in_with_fade_in = 2130968578;
        public static final int applipromotion_wall_animation_zoom_out_with_fade_out = 2130968579;
    }

    public static final class drawable {
        public static final int applipromotion_back_button = 2130837504;
        public static final int applipromotion_background_1 = 2130837505;
        public static final int applipromotion_background_2 = 2130837506;
        public static final int applipromotion_background_3 = 2130837507;
        public static final int applipromotion_logo = 2130837508;
        public static final int applipromotion_tile_1 = 2130837509;
        public static final int applipromotion_tile_2 = 2130837510;
        public static final int applipromotion_tile_3 = 2130837511;
        public static final int rect = 2130837529;
    }

    public static final class id {
        public static final int dummy = 2131230726;
        public static final int editText1 = 2131230721;
        public static final int imageButtonBack = 2131230725;
        public static final int imageViewLogo = 2131230727;
        public static final int linearLayoutBody = 2131230728;
        public static final int linearLayoutFooter = 2131230730;
        public static final int linearLayoutHeader = 2131230724;
        public static final int linearLayoutHeaderDummy = 2131230723;
        public static final int progressBar1 = 2131230722;
        public static final int webViewWall = 2131230729;
    }

    public static final class layout {
        public static final int applipromotion_loading = 2130903041;
        public static final int applipromotion_main = 2130903042;
    }

    public static final class string {
        public static final int applipromotion_wall_server_url = 2131034112;
        public static final int applipromotion_wall_test_url = 2131034113;
    }

    public static final class style {
        public static final int MyDialog = 2131099648;
    }

}
