package uts.sdk.modules.yumkerShake;

public final class R {
    private R() {
    }
}
