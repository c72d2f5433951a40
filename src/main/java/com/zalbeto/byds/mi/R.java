package com.zalbeto.byds.mi;

public final class R {

    public static final class style {
        public static final int UnityThemeSelector = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }

    public static final class layout {
        public static final int activity_meltavex_webview_layout = 2130903040;
        public static final int activity_splash_bymg = 2130903041;
        public static final int activity_splash_bymg_logo = 2130903042;
    }

    public static final class id {
        public static final int WebView = 2131099651;
        public static final int anchor = 2131099650;
        public static final int center_anchor = 2131099652;
        public static final int splash_bg = 2131099648;
        public static final int splash_desc = 2131099655;
        public static final int splash_frame = 2131099654;
        public static final int splash_loading = 2131099653;
        public static final int splash_view = 2131099649;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int company_logo = 2130837506;
        public static final int loading_fish = 2130837507;
        public static final int logo_meltavex = 2130837508;
        public static final int wenzi_manguanbuyu = 2130837509;
        public static final int wenzi_miaosu = 2130837510;
        public static final int wenzi_wanyouxi = 2130837511;
    }

    public static final class attr {
    }
}
