package uts.sdk.modules.yumkerPermission;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static int Theme_YumkerPermission_Transparent = 2131689761;
    }
}
