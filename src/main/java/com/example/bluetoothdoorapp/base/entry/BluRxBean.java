package com.example.bluetoothdoorapp.base.entry;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth event posted on the EventBus: one of the BlueDeviceMessage codes and, where the
 * event has one, the system device it is about.
 */
public class BluRxBean {
    private int id;
    private BluetoothDevice bluetoothDevice;

    public BluRxBean(int id) {
        this.id = id;
    }

    public BluRxBean(int id, BluetoothDevice bluetoothDevice) {
        this.id = id;
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getId() {
        return id;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
