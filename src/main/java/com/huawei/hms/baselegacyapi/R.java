package com.huawei.hms.baselegacyapi;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int enable_service_text = 2131296353;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492893;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131689675;
        public static final int hms_bindfaildlg_message = 2131689676;
        public static final int hms_bindfaildlg_title = 2131689677;
        public static final int hms_confirm = 2131689678;
        public static final int hms_is_spoof = 2131689679;
        public static final int hms_spoof_hints = 2131689681;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131755170;

        private style() {
        }
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099712;
        public static final int emui_color_gray_10 = 2131099713;
        public static final int emui_color_gray_7 = 2131099714;

        private color() {
        }
    }
}
