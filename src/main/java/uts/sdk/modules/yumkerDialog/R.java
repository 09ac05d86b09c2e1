package uts.sdk.modules.yumkerDialog;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int btn_cancel = 2131230801;
        public static int btn_confirm = 2131230803;
        public static int btn_dismiss = 2131230807;
        public static int icon_search = 2131230913;
        public static int tv_message = 2131231077;
        public static int tv_title = 2131231083;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_custom = 2131427396;
        public static int dialog_device_match = 2131427397;
    }
}
