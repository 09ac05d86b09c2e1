package uts.sdk.modules.YumkerBluetooth;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static int Theme_YumkerBluetooth_Transparent = 2131689760;
    }
}
