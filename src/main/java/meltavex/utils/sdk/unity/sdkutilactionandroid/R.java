package meltavex.utils.sdk.unity.sdkutilactionandroid;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int company_logo=0x7f020002;
        public static final int loading_fish=0x7f020003;
        public static final int logo_meltavex=0x7f020004;
        public static final int wenzi_manguanbuyu=0x7f020005;
        public static final int wenzi_miaosu=0x7f020006;
        public static final int wenzi_wanyouxi=0x7f020007;
    }
    public static final class id {
        public static final int WebView=0x7f060003;
        public static final int anchor=0x7f060002;
        public static final int center_anchor=0x7f060004;
        public static final int splash_bg=0x7f060000;
        public static final int splash_desc=0x7f060007;
        public static final int splash_frame=0x7f060006;
        public static final int splash_loading=0x7f060005;
        public static final int splash_view=0x7f060001;
    }
    public static final class layout {
        public static final int activity_meltavex_webview_layout=0x7f030000;
        public static final int activity_splash_bymg=0x7f030001;
        public static final int activity_splash_bymg_logo=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f050000;
    }
}
