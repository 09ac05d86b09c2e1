package uts.sdk.modules.yumkerQrcode;

public final class R {
    private R() {
    }
}
