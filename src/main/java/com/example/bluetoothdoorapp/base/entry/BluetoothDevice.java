/*
 * Plain holder for one door: its identity (name, address), its two flags and its settings, read
 * and written only through unchecked getters and setters, so every range is kept by the callers. A
 * new instance has each int at 0 and a null PIN.
 */
package com.example.bluetoothdoorapp.base.entry;

/**
 * One paired door, stored in the JSON list under "devices" with its address as the key. checked
 * and share are 0 or 1; the other numbers are the device settings chosen in DeviceSettingActivity.
 */
public class BluetoothDevice {
    private String name;
    private String address;
    /**
     * 1 marks a door shared with this phone; the home screen refuses to open the settings screen
     * for such a door, as the tests show.
     */
    private int share;
    /**
     * 1 marks the selected door; AppTestBase.device sets it for the door the tests act on.
     */
    private int checked;
    /**
     * Both sensitivities start at 0; in the tests a decrease from 0 still reads 0 and an increase
     * reads 1.
     */
    private int upSensitivity;
    private int downSensitivity;
    private String pin;
    private int deviceType;
    private int autoOpen;
    private int hinder;
    private int useVideo;
    private int glassType;
    private int alloyType;

    /**
     * Leaves every field at its default, so code can create an empty instance and fill it through
     * the setters.
     */
    public BluetoothDevice() {
    }

    /**
     * Sets only the identity; the flags and settings stay 0 until set.
     */
    public BluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getUpSensitivity() {
        return upSensitivity;
    }

    public void setUpSensitivity(int upSensitivity) {
        this.upSensitivity = upSensitivity;
    }

    public int getDownSensitivity() {
        return downSensitivity;
    }

    public void setDownSensitivity(int downSensitivity) {
        this.downSensitivity = downSensitivity;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(int autoOpen) {
        this.autoOpen = autoOpen;
    }

    public int getHinder() {
        return hinder;
    }

    public void setHinder(int hinder) {
        this.hinder = hinder;
    }

    public int getUseVideo() {
        return useVideo;
    }

    public void setUseVideo(int useVideo) {
        this.useVideo = useVideo;
    }

    public int getGlassType() {
        return glassType;
    }

    public void setGlassType(int glassType) {
        this.glassType = glassType;
    }

    public int getAlloyType() {
        return alloyType;
    }

    public void setAlloyType(int alloyType) {
        this.alloyType = alloyType;
    }
}
