package com.example.bluetoothdoorapp.base.entry;

/**
 * App-wide settings, stored as JSON under "appInfo": auto-open seconds (0 is off) and the shake
 * level (0 off, 1 light, 2 medium, 3 strong).
 */
public class AppBean {
    private int autoOpen;
    private int shakeType;

    public int getAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(int autoOpen) {
        this.autoOpen = autoOpen;
    }

    public int getShakeType() {
        return shakeType;
    }

    public void setShakeType(int shakeType) {
        this.shakeType = shakeType;
    }
}
