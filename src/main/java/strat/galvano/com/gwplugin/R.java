package strat.galvano.com.gwplugin;

public final class R {

    public static final class color {
        public static int colorAccent = 2131034301;
        public static int colorPrimary = 2131034302;
        public static int colorPrimaryDark = 2131034303;

        public color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131165440;
        public static int push_icon = 2131165679;

        public drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623938;
        public static int ic_launcher_round = 2131623941;

        public mipmap() {
        }
    }

    public static final class string {
        public static int canceled = 2131820605;
        public static int crop_fail = 2131820636;
        public static int galvano_gcm_sender_id = 2131820676;
        public static int joyple_facebook_application_id = 2131820677;
        public static int needpermission = 2131820869;
        public static int profile_regist_fail = 2131820900;
        public static int providerauthrities = 2131820902;
        public static int push_name = 2131820903;
        public static int server_client_id = 2131820923;

        public string() {
        }
    }

    public static final class style {
        public static int AppFullScreenTheme = 2131886090;
        public static int AppTheme = 2131886091;

        public style() {
        }
    }

    public static final class xml {
        public static int provider_path = 2132017160;

        public xml() {
        }
    }
}
