package com.example.bluetoothdoorapp.base.entry;

/**
 * One cell of the home device list: the stored device and whether the cell is the selected one.
 */
public class HomeItemModel {
    private boolean checked;
    private int type;
    private BluetoothDevice bluetoothDevice;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
